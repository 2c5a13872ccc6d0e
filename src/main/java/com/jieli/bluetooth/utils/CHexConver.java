/*
 * Converts between bytes, unsigned ints, hex text and bit arrays. A null array gives "" or 0
 * instead of throwing.
 */
package com.jieli.bluetooth.utils;

import java.util.Locale;

/**
 * Byte and hex conversions of the RCSP library. Multi-byte values are big-endian, as they travel
 * in RCSP frames.
 */
public final class CHexConver {
    private CHexConver() {
    }

    public static String byte2HexStr(byte[] data) {
        return data == null ? "" : byte2HexStr(data, data.length);
    }

    public static String byte2HexStr(byte[] data, int len) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        // len is clipped to the array size and a negative len yields "". For example, {0x0A,
        // (byte) 0xFF} gives "0AFF".
        for (int i = 0; i < Math.min(len, data.length); i++) {
            sb.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte intToByte(int value) {
        return (byte) value;
    }

    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int bytesToInt(byte[] data) {
        return data == null ? 0 : bytesToInt(data, 0, data.length);
    }

    public static int bytesToInt(byte[] data, int offset, int len) {
        int value = 0;
        if (data == null) return value;
        // Each byte shifts the total left by 8, so only the last four bytes read survive. For
        // example, {0x01, 0x02, 0x03} gives 0x010203, which is 66051.
        for (int i = offset; i < offset + len && i < data.length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static short bytesToShort(byte high, byte low) {
        return (short) bytesToInt(high, low);
    }

    public static byte[] intToBigBytes(int value) {
        // Writes the high byte first: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] int2byte2(int value) {
        // Keeps only the low 16 bits: 0x12345 becomes {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToBigBytes(short value) {
        return int2byte2(value);
    }

    /** Two hex digits as one byte. */
    public static byte decodeHexChar(char high, char low) {
        // For example, 'A' and '5' give (byte) 0xA5.
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }

    /** The 8 bits of a byte, highest bit first, one 0/1 byte each. */
    public static byte[] getBooleanArray(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Masking with 1 drops the sign extension of the shift. For example, (byte) 0x81 gives
            // {1,0,0,0,0,0,0,1}.
            bits[i] = (byte) ((b >> (7 - i)) & 1);
        }
        return bits;
    }
}
