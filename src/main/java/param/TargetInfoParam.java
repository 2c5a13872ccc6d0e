package param;

import hex.HexFormatter;

import voice.VoiceResponse;

/**
 * Parameter of the target-info query: a 4-byte mask and a flag byte.
 */
public class TargetInfoParam extends VoiceResponse {
    public final int mask;
    public byte flag;

    public TargetInfoParam(int mask) {
        super(0);
        this.mask = mask;
    }

    @Override
    public byte[] toBytes() {
        byte[] out = new byte[5];
        System.arraycopy(HexFormatter.intToBytes(mask), 0, out, 0, 4);
        out[4] = flag;
        return out;
    }
}
