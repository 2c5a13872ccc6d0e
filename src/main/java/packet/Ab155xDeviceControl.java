package packet;

import voice.VoiceResponse;

/**
 * A command of the OTA library: opcode, name, type (0 none, 1 param only, 2 param and
 * response, 3 response only), sequence number (opCodeSn), reply status, parameter and response.
 */
public class Ab155xDeviceControl {
    public final int opCode;
    public final String name;
    public final int type;
    public int opCodeSn;
    public int status;
    public VoiceResponse param;
    public VoiceResponse response;

    public Ab155xDeviceControl(int opCode, String name, int type) {
        this.opCode = opCode;
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return name + "{opCode=" + opCode + ", type=" + type + ", opCodeSn=" + opCodeSn + ", status=" + status
                + ", param=" + param + ", response=" + response + '}';
    }
}
