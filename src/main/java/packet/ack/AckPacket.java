package packet.ack;

import packet.Packet;

/**
 * A packet relayed to the partner earbud: command 0x0D01 whose payload is the two-byte
 * destination (type and id) followed by the whole inner frame.
 */
public class AckPacket extends Packet {
    public final Packet inner;
    public final byte dstType;
    public final byte dstId;

    public AckPacket(Packet inner, byte dstType, byte dstId) {
        super(null, TYPE_CMD, RELAY_ID);
        this.inner = inner;
        this.dstType = dstType;
        this.dstId = dstId;
    }

    /** Without an inner packet (ack.AckPacket's own commands) the frame carries the payload as it is. */
    @Override
    public byte[] getPayload(byte head) {
        if (inner != null) {
            byte[] frame = inner.getData();
            payload = new byte[frame.length + 2];
            payload[0] = dstType;
            payload[1] = dstId;
            System.arraycopy(frame, 0, payload, 2, frame.length);
        }
        return super.getPayload(head);
    }
}
