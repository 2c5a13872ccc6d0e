package hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a block, the 32-byte digest the device returns for the same flash range.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    public static byte[] computeHash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
