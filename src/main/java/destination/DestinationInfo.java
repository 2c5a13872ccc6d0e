package destination;

/**
 * A relay destination the agent reports: its type (5 is the partner) and id.
 */
public final class DestinationInfo {
    public byte type;
    public byte id;
}
