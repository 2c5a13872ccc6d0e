package protocol.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame header with a type byte, a length and a status, plus shared
 * static packet lists and code constants.
 */
public final class ProtocolFrame {

    /**
     * These are static, so every frame and every caller share the same lists.
     */
    public static List packets;
    public static ArrayList sentPackets;
    public static byte defaultTimeout;

    public static final byte CODE_1;
    public static final byte CODE_2;
    public static final byte CODE_3;
    public static final byte CODE_4;
    public static final byte CODE_5;
    public static final byte CODE_6;
    public static final byte CODE_9;
    public static final byte CODE_10;
    public static final byte CODE_11;
    public static final byte CODE_14;
    public static final byte CODE_15;
    static {
        packets = new ArrayList();
        sentPackets = new ArrayList();
        // The value is used as given; nothing here says what unit it is in.
        defaultTimeout = 24;
        CODE_1 = 1;
        CODE_2 = 2;
        CODE_3 = 3;
        CODE_4 = 4;
        CODE_5 = 5;
        CODE_6 = 6;
        CODE_9 = 9;
        CODE_10 = 10;
        CODE_11 = 11;
        CODE_14 = 14;
        CODE_15 = 15;
    }

    /** type byte. */
    public byte type;
    /** declared length. */
    public short length;
    public int status;

    /** Build a frame with the given type and length. */
    public ProtocolFrame(byte type, short length) {
        this.type = type;
        this.length = length;
        status = 0;
    }

    /** Empty frame. */
    public ProtocolFrame() {
    }
}
