package task;

/**
 * One 4 KB block of the image being written: its flash address, its bytes and their SHA-256.
 * selected marks a block the device holds differently, so it must be written; erased marks one
 * that is blank on the device already.
 */
public final class PartitionSlot {
    public final byte[] partitionId;
    public final byte[] data;
    public final int size;
    public final byte[] sha;
    public boolean selected = true;
    public boolean erased;

    public PartitionSlot(byte[] partitionId, byte[] data, byte[] sha) {
        this.partitionId = partitionId;
        this.data = data;
        this.size = data.length;
        this.sha = sha;
    }
}
