package app.lorvevel.peqdata;

/**
 * The UI ext data of a PEQ preset as its NV record holds it: category id, index, sample rate (a
 * rate, or below 8000 a bitmap of SampleRate ordinals) as three 4-byte values, band count (2
 * bytes) and pre-gain in hundredths of a dB (4 bytes), all little-endian.
 */
public class PeqSettingsFrame {
    public int categoryId;
    public int index;
    public int sampleRate;
    public short bandCount;
    public int preGain;

    /**
     * The 18-byte record PeqStageLoadUiExtData reads back.
     */
    public byte[] toBytes() {
        byte[] record = new byte[18];
        putInt(record, 0, categoryId);
        putInt(record, 4, index);
        putInt(record, 8, sampleRate);
        record[12] = (byte) bandCount;
        record[13] = (byte) (bandCount >> 8);
        putInt(record, 14, preGain);
        return record;
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
        target[offset + 2] = (byte) (value >> 16);
        target[offset + 3] = (byte) (value >> 24);
    }
}
