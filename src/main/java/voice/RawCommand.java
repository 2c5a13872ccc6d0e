package voice;

/**
 * A received packet as the parsers read it: cmdId (opcode), mode 1 for a command and 0 for a
 * reply, variant 1 when a response is wanted, sequence, status, tag and data.
 */
public final class RawCommand {
    public int cmdId;
    public int mode;
    public int variant;
    public int sequence;
    public int status;
    public int tag;
    public byte[] data;
}
