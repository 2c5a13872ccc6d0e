package role;

/**
 * Earbud role in a TWS pair; the id is the role byte of the RACE payloads.
 */
public enum DeviceRole2 {
    AGENT((byte) 0),
    PARTNER((byte) 1),
    BOTH((byte) 2);

    private final byte id;

    DeviceRole2(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }
}
