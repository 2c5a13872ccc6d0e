/*
 * Checks the frame PacketCodec.encode builds from a command id and its parameters, including an
 * input of one byte.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PacketCodecTest {

    @Test
    public void commandIdAndParamsBecomeACommandFrame() {
        byte[] frame = PacketCodec.encode(new byte[]{0x01, 0x0A, 0x11, 0x22, 0x33});
        // head, 0x5A, length (id + params) little-endian, id little-endian, params
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x05, 0x00, 0x01, 0x0A, 0x11, 0x22, 0x33}, frame);
    }

    @Test
    public void shortPayloadIsAnIdWithoutParams() {
        // A single byte becomes the id 0x07, 0x00 with length 2 and no parameters.
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x02, 0x00, 0x07, 0x00}, PacketCodec.encode(new byte[]{0x07}));
    }
}
