package hex;

import java.util.Locale;

/**
 * Hex text and big-endian number helpers of the OTA library.
 */
public final class HexFormatter {
    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private HexFormatter() {
    }

    public static String toHexString(byte[] data) {
        return data == null ? "" : bytesToHexString(data, data.length);
    }

    /** The first len bytes as hex pairs. */
    public static String bytesToHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < Math.min(len, data.length); i++) {
                sb.append(String.format(Locale.ROOT, "%02X", data[i] & 0xFF));
            }
        }
        return sb.toString();
    }

    /** Up to four bytes, big-endian, as an int. */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int twoBytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Two hex digits as one byte: '1', 'A' give 0x1A. */
    public static byte hexCharsToByte(char high, char low) {
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }
}
