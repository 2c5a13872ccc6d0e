package ack;

import packet.Packet;

/**
 * A packet of the AB1562 update steps. Wrapping another packet it is the relay frame to the
 * partner; made from a payload it is the battery query (0x0CD6); made from a kind it is one of the
 * fixed commands without payload: 1 suspends the DSP (0x0E01), 3 asks for the available relay
 * destinations (0x0D00).
 */
public final class AckPacket extends packet.ack.AckPacket {

    public AckPacket(Packet inner, byte dstType, byte dstId) {
        super(inner, dstType, dstId);
    }

    public AckPacket(byte[] payload) {
        super(null, (byte) 0, (byte) 0);
        this.id = 0x0CD6;
        this.payload = payload;
    }

    public AckPacket(int kind) {
        super(null, (byte) 0, (byte) 0);
        this.id = kind == 1 ? 0x0E01 : 0x0D00;
    }
}
