/*
 * Tests Transport's two receive modes. With mode 1, feed joins chunks into whole frames in
 * rxBuffer and returns true only when a chunk completes at least one frame, and flush drops the
 * frame at the head. With mode 0, each chunk is stored as it came. The first case also expects the
 * second frame, built from an AckPacket around an inner packet, to reach rxBuffer as a relay
 * frame.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import packet.Packet;
import packet.ack.AckPacket;

public class TransportTest {

    /** Two command frames written back to back and read back in uneven chunks. */
    @Test
    public void h4JoinsFramesSplitAcrossChunks() {
        byte[] first = new Packet(new byte[]{1, 2, 3}, (byte) 0x5A, 0x2C01).getData();
        byte[] second = new AckPacket(new Packet(new byte[]{0x02, (byte) 0xF2, (byte) 0xE8, 0x03}, (byte) 0x5A, 0x0A00),
                (byte) 0x05, (byte) 0x01).getData();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(first, 0, first.length);
        stream.write(second, 0, second.length);
        byte[] wire = stream.toByteArray();

        Transport transport = new Transport(1);
        // Neither of the first two chunks finishes the first frame, so both calls report nothing
        // complete.
        assertFalse(transport.feed(Arrays.copyOfRange(wire, 0, 3)));
        assertFalse(transport.feed(Arrays.copyOfRange(wire, 3, 8)));
        assertTrue(transport.feed(Arrays.copyOfRange(wire, 8, 20)));
        assertTrue(transport.feed(Arrays.copyOfRange(wire, 20, wire.length)));

        assertEquals(2, transport.rxBuffer.size());
        assertArrayEquals(first, (byte[]) transport.rxBuffer.get(0));
        transport.flush();
        // The first flush removed the plain frame, so the head is now the relay.
        byte[] relayed = (byte[]) transport.rxBuffer.get(0);
        transport.flush();
        assertEquals(0, transport.rxBuffer.size());

        // The relay: 0x0D01 around the partner pair and the whole inner frame from byte 8.
        assertEquals(0x5A, relayed[1]);
        assertEquals(Packet.RELAY_ID, Packet.readId(relayed));
        // Bytes 2 and 3 are a little-endian length that counts everything after the first four
        // bytes.
        assertEquals(relayed.length - 4, (relayed[2] & 0xFF) | (relayed[3] & 0xFF) << 8);
        byte[] inner = Arrays.copyOfRange(relayed, 8, relayed.length);
        assertEquals(0x0A00, Packet.readId(inner));
        // The original payload begins six bytes into the inner frame.
        assertArrayEquals(new byte[]{0x02, (byte) 0xF2, (byte) 0xE8, 0x03}, Arrays.copyOfRange(inner, 6, inner.length));
    }

    /** Bypass hands each chunk on as it came. */
    @Test
    public void bypassKeepsChunks() {
        Transport transport = new Transport(0);
        assertTrue(transport.feed(new byte[]{9}));
        assertTrue(transport.feed(new byte[]{8, 7}));
        assertEquals(2, transport.rxBuffer.size());
        assertArrayEquals(new byte[]{8, 7}, (byte[]) transport.rxBuffer.get(1));
    }
}
