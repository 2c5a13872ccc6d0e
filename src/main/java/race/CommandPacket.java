package race;

import packet.Packet;

/**
 * One FOTA command of a stage. It remembers when it was sent, how often it was retried and whether
 * its response came; the five-argument form is the flash query of a block range (SHA-256 or erase
 * status), whose reply echoes the storage type, role, address and length after the status.
 */
public class CommandPacket extends Packet {
    /** An update has been started on the device and not yet stopped or cancelled. */
    public static boolean active;
    public static boolean dirty;
    public static boolean queryFlag;
    public static boolean stopRequested;

    public int raceId;
    public byte[] raceTag;
    public int sendSeq;
    public int retryCount;
    private boolean done;

    public CommandPacket(byte[] payload, byte type, int id) {
        super(payload, type, id);
        raceId = id;
        raceTag = new byte[]{(byte) id, (byte) (id >> 8)};
        address = new byte[4];
    }

    /**
     * Variant 1 asks for the SHA-256 of the range (0x0431), variant 2 for its erase status
     * (0x0433).
     */
    public CommandPacket(byte role, byte storageType, byte[] address, byte[] length, int variant) {
        this(null, (byte) 0x5A, variant == 2 ? 0x0433 : 0x0431);
        byte[] payload = new byte[10];
        payload[0] = storageType;
        payload[1] = role;
        System.arraycopy(address, 0, payload, 2, 4);
        System.arraycopy(length, 0, payload, 6, 4);
        setPayload(payload);
        this.address = address;
    }

    public byte[] getBytes() {
        return getData();
    }

    public byte[] toBytes() {
        return getData();
    }

    public byte[] serialize(byte head) {
        return getPayload(head);
    }

    public boolean isDone() {
        return done;
    }

    public void markDone() {
        done = true;
    }

    public boolean isRespReceived() {
        return done;
    }

    public void markRespReceived() {
        done = true;
    }
}
