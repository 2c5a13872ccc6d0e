package param;

import voice.VoiceResponse;

/**
 * Parameter of the OTA library's data commands: kinds 0 and 1 (custom and data commands) send
 * the sub-opcode before the data, kind 2 (a firmware block) the data alone.
 */
public class DataParam extends VoiceResponse {

    public DataParam(byte[] data, int kind) {
        super(kind);
        this.paramData = data;
    }

    @Override
    public byte[] toBytes() {
        byte[] data = paramData == null ? new byte[0] : paramData;
        if (kind == 2) {
            return data;
        }
        byte[] out = new byte[data.length + 1];
        out[0] = (byte) subOpCode;
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
