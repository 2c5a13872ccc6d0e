package param;

import voice.VoiceResponse;

/**
 * Parameter carrying one 2-byte value.
 */
public class ValueParam extends VoiceResponse {
    public final int value;

    public ValueParam(int value) {
        super(0);
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
