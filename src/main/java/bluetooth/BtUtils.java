package bluetooth;

import java.util.Locale;

import packet.ConnectParam;

import voice.RawCommand;

/**
 * Small helpers of the RCSP parsers: hex digits, addresses from bytes, numbers from bit arrays.
 */
public final class BtUtils {
    public static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    private BtUtils() {
    }

    /** Six address bytes as "AA:BB:CC:DD:EE:FF", in the order given. */
    public static String toAddress(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.ROOT, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /** A number from an array of bits (each byte 0 or 1), the first bit the highest. */
    public static int toInt(byte[] bits) {
        int value = 0;
        for (byte bit : bits) {
            value = (value << 1) | (bit & 1);
        }
        return value;
    }

    /** The header fields and data of a received command, for logs. */
    public static byte[] packetBytes(RawCommand raw) {
        return packetBytes(raw.cmdId, raw.status, raw.sequence, raw.data);
    }

    /** The header fields and data of a packet of the OTA library, for logs. */
    public static byte[] packetBytes(ConnectParam param) {
        return packetBytes(param.opCode, param.status, param.opCodeSn, param.paramData);
    }

    private static byte[] packetBytes(int opCode, int status, int sequence, byte[] payload) {
        byte[] data = payload == null ? new byte[0] : payload;
        byte[] out = new byte[3 + data.length];
        out[0] = (byte) opCode;
        out[1] = (byte) status;
        out[2] = (byte) sequence;
        System.arraycopy(data, 0, out, 3, data.length);
        return out;
    }
}
