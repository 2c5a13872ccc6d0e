package response;

import voice.RawPayload;

/**
 * Reply payload of the device's settings query (opcode 214): compile time and version, EQ names and options.
 */
public class StatusInfo extends RawPayload {
    public int compileTime;
    public int verify;
    public int infoType;
    public int curEq;
    public int compileVersion;
    public int extra;
    public int extraOption;
    public String[] eqList;

    public StatusInfo(int code) {
        super(code);
    }
}
