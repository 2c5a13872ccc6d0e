package race;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The compare and erase-status stages ask the device for a flash range with the five-argument
 * command; the device finds storage type, role, address and length at fixed offsets, and the
 * stage matches each answer to its command by the done flag.
 */
public class CommandPacketTest {

    @Test
    public void flashRangeQueriesCarryTheRangeAfterStorageAndRole() {
        byte[] address = {0x00, 0x10, 0x02, 0x00};
        byte[] length = {0x00, 0x00, 0x01, 0x00};
        CommandPacket sha = new CommandPacket((byte) 1, (byte) 3, address, length, 1);
        CommandPacket erase = new CommandPacket((byte) 0, (byte) 3, address, length, 2);

        assertArrayEquals(new byte[]{0x05, 0x5A, 12, 0, 0x31, 0x04, 3, 1, 0x00, 0x10, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00},
                sha.getBytes());
        assertArrayEquals(new byte[]{0x33, 0x04}, new byte[]{erase.getBytes()[4], erase.getBytes()[5]});
        assertArrayEquals(address, sha.address);

        assertFalse(sha.isRespReceived());
        sha.markRespReceived();
        assertTrue(sha.isDone());
    }
}
