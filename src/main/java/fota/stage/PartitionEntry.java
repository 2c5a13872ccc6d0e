package fota.stage;

import hash.DigestUtils;

import java.util.Arrays;

/**
 * One 4 KB block of a firmware image: its flash address, its bytes and their SHA-256, plus what
 * the erase-status and compare stages learn about it on the device.
 */
public final class PartitionEntry {
    public final byte[] address;
    public final byte[] data;
    public final int length;
    public final byte[] sha2;
    public boolean isErased;
    public boolean isDiff = true;

    /**
     * The read buffer is reused for the next block, so the first length bytes are copied.
     */
    public PartitionEntry(byte[] address, byte[] buffer, int length) {
        this.address = address;
        this.data = Arrays.copyOf(buffer, length);
        this.length = length;
        this.sha2 = DigestUtils.computeHash(data);
    }
}
