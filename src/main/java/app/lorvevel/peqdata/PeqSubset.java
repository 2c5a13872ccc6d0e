package app.lorvevel.peqdata;

/**
 * One PEQ subset record as the device stores it: [length LE 2][length 4-byte entries].
 */
public class PeqSubset {
    private final byte[] data;

    public PeqSubset(byte[] data) {
        this.data = data;
    }

    public byte[] toBytes() {
        return data;
    }
}
