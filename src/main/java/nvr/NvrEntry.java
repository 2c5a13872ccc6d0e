package nvr;

/**
 * One record of an NVR update file: the flash address and the data to write there, both as hex
 * text.
 */
public final class NvrEntry {
    public final String address;
    public final String data;

    public NvrEntry(String address, String data) {
        this.address = address;
        this.data = data;
    }
}
