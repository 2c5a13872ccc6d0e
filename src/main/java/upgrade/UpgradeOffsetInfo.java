package upgrade;

/**
 * Where the update file's check information lies in the firmware file, as the device tells it:
 * offset and length; both 0 mean only the check type is sent.
 */
public final class UpgradeOffsetInfo {
    public final int offset;
    public final int length;

    public UpgradeOffsetInfo(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    @Override
    public String toString() {
        return "UpgradeOffsetInfo{offset=" + offset + ", length=" + length + '}';
    }
}
