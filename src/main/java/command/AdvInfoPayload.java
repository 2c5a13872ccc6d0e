package command;

import voice.CommandParam;

/**
 * ADV/TWS information a device pushes with opcode 0xC2: ids, version, address and the batteries of both sides and the case.
 */
public class AdvInfoPayload extends CommandParam {
    public int vendorId;
    public int productId;
    public int uid;
    public int majorVer;
    public int minorVer;
    public String address;
    public int battery;
    public boolean leftOnline;
    public int leftBattery;
    public boolean rightOnline;
    public int rightBattery;
    public boolean caseOnline;
    public int caseBattery;
    public int extraBattery;

    public AdvInfoPayload() {
    }
}
