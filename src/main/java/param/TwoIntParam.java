package param;

import hex.HexFormatter;

import voice.VoiceResponse;

/**
 * Parameter carrying two 4-byte values.
 */
public class TwoIntParam extends VoiceResponse {
    public final int first;
    public int second;

    public TwoIntParam(int first) {
        super(0);
        this.first = first;
    }

    @Override
    public byte[] toBytes() {
        byte[] out = new byte[8];
        System.arraycopy(HexFormatter.intToBytes(first), 0, out, 0, 4);
        System.arraycopy(HexFormatter.intToBytes(second), 0, out, 4, 4);
        return out;
    }
}
