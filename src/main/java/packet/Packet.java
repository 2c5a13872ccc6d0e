package packet;

/**
 * One command frame: head byte, type (0x5A command, 0x5B response, 0x5C notify, 0x5D relayed),
 * length of the rest little-endian, command id little-endian, then the payload.
 */
public class Packet {
    public static final byte HEAD = 0x05;
    public static final byte TYPE_CMD = 0x5A;
    public static final byte TYPE_RESP = 0x5B;
    public static final byte TYPE_NOTIFY = 0x5C;
    public static final byte TYPE_RELAY = 0x5D;
    public static final int RELAY_ID = 0x0D01;

    /**
     * Shared flags of the firmware update: a start is in progress, a response is awaited.
     */
    public static boolean inProgress;
    public static boolean waitForResponse;

    public PacketStatus status = PacketStatus.NotSend;
    public byte type;
    public int id;
    public byte[] payload;
    public byte[] address;

    public Packet(byte[] payload, byte type, int id) {
        this.payload = payload;
        this.type = type;
        this.id = id;
    }

    public Packet(int id) {
        this(null, TYPE_CMD, id);
    }

    public void setData(byte[] data) {
        this.payload = data;
    }

    public void setPayload(byte[] data) {
        this.payload = data;
    }

    /**
     * The whole frame with the given head byte.
     */
    public byte[] getPayload(byte head) {
        int size = payload == null ? 0 : payload.length;
        byte[] frame = new byte[6 + size];
        frame[0] = head;
        frame[1] = type;
        frame[2] = (byte) (size + 2);
        frame[3] = (byte) ((size + 2) >> 8);
        frame[4] = (byte) id;
        frame[5] = (byte) (id >> 8);
        if (size > 0) {
            System.arraycopy(payload, 0, frame, 6, size);
        }
        return frame;
    }

    public byte[] getData() {
        return getPayload(HEAD);
    }

    /**
     * Length of the frame that starts at offset, or -1 while its header is incomplete.
     */
    public static int frameLength(byte[] data, int offset) {
        if (data.length - offset < 4) {
            return -1;
        }
        return 4 + ((data[offset + 2] & 0xFF) | (data[offset + 3] & 0xFF) << 8);
    }

    public static int readId(byte[] frame) {
        return (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
    }
}
