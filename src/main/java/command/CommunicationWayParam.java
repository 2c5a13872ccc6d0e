package command;

import voice.CommandParam;

/**
 * Param carrying a communication way as a single byte.
 */
public final class CommunicationWayParam extends CommandParam {
    /** Communication way. */
    public final int way;

    public CommunicationWayParam(int way) {
        super();
        this.way = way;
    }

    /**
     * Encode to a single byte.
     *
     * @return 1-byte payload holding the way
     */
    @Override
    public byte[] toBytes() {
        // The cast keeps only the low 8 bits, so a way of 257 is sent as 1.
        return new byte[]{(byte) way};
    }

    @Override
    public String toString() {
        return "NotifyCommunicationWayParam{way=" + way + '}';
    }
}
