package app.relay;

/**
 * {@code ParsedRecord}
 *
 * <p>
 * Record parsed from a response: a tag byte followed by two value bytes.
 * </p>
 */
public final class ParsedRecord {
    public byte tag;
    public byte[] value;

    public static ParsedRecord[] parseRecords(byte[] data) {
        // Byte 7 holds the record count, read as unsigned. Input of 7 or fewer bytes gives zero
        // records.
        int count = data.length > 7 ? data[7] & 0xFF : 0;
        // The count is capped at the whole 3-byte records after the 8-byte header. For example, 15
        // bytes allows (15-8)/3 = 2.
        count = Math.min(count, Math.max(0, (data.length - 8) / 3));
        int idx = 8;
        ParsedRecord[] records = new ParsedRecord[count];
        for (int i = 0; i < count; ++i) {
            ParsedRecord r = new ParsedRecord();
            r.value = new byte[2];
            records[i] = r;
            r.tag = data[idx++];
            System.arraycopy(data, idx, r.value, 0, 2);
            idx += 2;
        }
        return records;
    }
}
