/*
 * Decodes a response buffer into fixed-size entries: an 8-byte header whose last byte holds the
 * entry count, then 11-byte records read in order.
 */
package app.relay;

/**
 * {@code BlockEntry}
 *
 * <p>
 * Entry parsed from a response: three single bytes followed by two 4-byte fields.
 * </p>
 */
public final class BlockEntry {
    public byte typeCode;
    public byte flag;
    public byte slot;
    public byte[] data;
    public byte[] extra;
    public static BlockEntry[] parseEntries(byte[] data) {
        int count = data.length > 7 ? data[7] & 0xFF : 0;
        // Caps the count at the full records actually present, so a short buffer is never overrun:
        // a 30-byte buffer allows (30-8)/11 = 2 entries even if byte 7 says 5.
        count = Math.min(count, Math.max(0, (data.length - 8) / 11));
        int idx = 8;
        BlockEntry[] entries = new BlockEntry[count];
        for (int i = 0; i < count; ++i) {
            BlockEntry e = new BlockEntry();
            e.data = new byte[4];
            e.extra = new byte[4];
            entries[i] = e;
            e.typeCode = data[idx++];
            e.flag = data[idx++];
            e.slot = data[idx++];
            System.arraycopy(data, idx, e.data, 0, 4);
            idx += 4;
            System.arraycopy(data, idx, entries[i].extra, 0, 4);
            idx += 4;
        }
        return entries;
    }
}
