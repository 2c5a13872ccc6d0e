/*
 * Tests RcspPacket's frame layout from toBytes and its stream parsing. parse takes a carry-over
 * buffer and a new chunk, returns the packets completed so far and keeps an unfinished tail in the
 * buffer for the next call. packet sets each field directly.
 */
package voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RcspPacketTest {

    private static RcspPacket packet(int type, int needResponse, int opCode, int sn, int status, int sub, byte[] data) {
        RcspPacket p = new RcspPacket();
        p.type = type;
        p.needResponse = needResponse;
        p.opCode = opCode;
        p.sequence = sn;
        p.status = status;
        p.responseCmd = sub;
        p.data = data;
        return p;
    }

    @Test
    public void commandFrameLayout() {
        // Expected: the FE DC BA start, 0xC0 from type 1 and needResponse 1, opcode 0x03, and a
        // big-endian length of 5 (sequence byte plus four data bytes). Then come sequence 7, the
        // data and the 0xEF end; with responseCmd -1, no status or sub-opcode byte appears.
        byte[] frame = packet(1, 1, 0x03, 7, 0, -1, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}).toBytes();
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC0, 0x03, 0x00, 0x05, 0x07,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xEF}, frame);
    }

    @Test
    public void taggedResponseRoundTripsWithStatusSequenceAndSubOpcode() {
        // Opcode 0xFF and sequence 255 must parse back as 255, not as the signed byte -1.
        byte[] frame = packet(0, 0, 0xFF, 255, 2, 0x21, new byte[]{1, 2, 3}).toBytes();
        List<RcspPacket> out = RcspPacket.parse(new ByteArrayOutputStream(), frame);
        assertEquals(1, out.size());
        RcspPacket p = out.get(0);
        assertEquals(0, p.type);
        assertEquals(0, p.needResponse);
        assertEquals(0xFF, p.opCode);
        assertEquals(255, p.sequence);
        assertEquals(2, p.status);
        assertEquals(0x21, p.responseCmd);
        assertArrayEquals(new byte[]{1, 2, 3}, p.data);
    }

    @Test
    public void splitChunksGarbageAndBrokenFramesAreHandled() {
        byte[] a = packet(1, 0, 0x07, 1, 0, -1, new byte[]{9}).toBytes();
        byte[] b = packet(0, 0, 0x08, 2, 0, -1, new byte[0]).toBytes();
        byte[] broken = a.clone();
        // Overwriting the end marker breaks this copy, so parse is expected to drop it, like the
        // leading 0x55, and still find the intact a right after it.
        broken[broken.length - 1] = 0x00;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(0x55);
        all.write(broken, 0, broken.length);
        all.write(a, 0, a.length);
        all.write(b, 0, b.length);
        byte[] stream = all.toByteArray();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        List<RcspPacket> got = new ArrayList<>();
        // Cutting four bytes before the end splits b, so its start must wait in buffer until the
        // second chunk completes it.
        int cut = stream.length - 4;
        got.addAll(RcspPacket.parse(buffer, java.util.Arrays.copyOfRange(stream, 0, cut)));
        assertTrue(buffer.size() > 0);
        got.addAll(RcspPacket.parse(buffer, java.util.Arrays.copyOfRange(stream, cut, stream.length)));

        assertEquals(2, got.size());
        assertEquals(0x07, got.get(0).opCode);
        assertArrayEquals(new byte[]{9}, got.get(0).data);
        assertEquals(0x08, got.get(1).opCode);
        assertEquals(2, got.get(1).sequence);
        assertEquals(0, buffer.size());
    }
}
