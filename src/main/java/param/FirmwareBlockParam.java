package param;

import hex.HexFormatter;

import voice.VoiceResponse;

/**
 * The firmware block a device asks for: offset (4 bytes) and length (2 bytes).
 */
public class FirmwareBlockParam extends VoiceResponse {
    public final int offset;
    public final int length;

    public FirmwareBlockParam(int offset, int length) {
        super(0);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public byte[] toBytes() {
        byte[] out = new byte[6];
        System.arraycopy(HexFormatter.intToBytes(offset), 0, out, 0, 4);
        out[4] = (byte) (length >> 8);
        out[5] = (byte) length;
        return out;
    }
}
