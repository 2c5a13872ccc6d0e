package voice;

/**
 * One type-length-value attribute: its tag and value bytes.
 */
public final class TlvEntry {
    public final byte tag;
    public final byte[] value;

    public TlvEntry(byte tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }
}
