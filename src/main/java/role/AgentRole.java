package role;

/**
 * Earbud role in a TWS pair; the id is the role byte of the RACE payloads.
 */
public enum AgentRole {
    AGENT((byte) 0),
    PARTNER((byte) 1);

    private final byte id;

    AgentRole(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }
}
