package response;

import voice.RawPayload;

/**
 * Reply payload with the ADV information of a device (opcode 0xC1): battery levels, names, flag and language lists, modes and the BLE ids.
 */
public class CommandInfoAdv extends RawPayload {
    public boolean onlineA;
    public int levelA;
    public boolean onlineB;
    public int levelB;
    public boolean onlineC;
    public int levelC;
    public String deviceName;
    public java.util.List<TripleInfo> flagArray;
    public java.util.List<PairInfo> langArray;
    public int channelMode;
    public int voiceState;
    public int bleVid;
    public int blePid;
    public int bleUid;
    public int voiceMode;
    public String extraName;
    public byte[] bitIndexes;

    public CommandInfoAdv(int code) {
        super(code);
    }
}
