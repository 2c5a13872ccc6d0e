package checksum;

/**
 * Reads the id field (bytes 4 and 5, little-endian) of a frame carried inside a relay response;
 * stages compare it with the relay id they expect.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static int computeChecksum(byte[] frame) {
        return (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
    }
}
