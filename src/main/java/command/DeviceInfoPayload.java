package command;

import voice.CommandParam;

/**
 * Parameter of a system-info command: the function code, its attribute entries and the ids they give.
 */
public class DeviceInfoPayload extends CommandParam {
    public byte resultCode;
    public java.util.List<voice.TlvEntry> tlvList;
    public int mPid;
    public int mVid;

    public DeviceInfoPayload() {
    }
}
