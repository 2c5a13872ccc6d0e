package role;

/**
 * Earbud role in a TWS pair; the id is the role byte of the RACE payloads.
 */
public enum DeviceRole {
    AGENT((byte) 0),
    PARTNER((byte) 1);

    private final byte id;

    DeviceRole(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }
}
