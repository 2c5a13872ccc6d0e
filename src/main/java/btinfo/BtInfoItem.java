package btinfo;

import java.util.Arrays;

/**
 * One item of the phone's Bluetooth information: a type and its value.
 */
public class BtInfoItem {
    public final byte type;
    public final byte[] value;

    public BtInfoItem(byte type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    /** {@code [length][type][value]}, the length counting the type byte. */
    public byte[] toBytes() {
        byte[] out = new byte[2 + value.length];
        out[0] = (byte) (value.length + 1);
        out[1] = type;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    @Override
    public String toString() {
        return "BtInfoItem{type=" + type + ", value=" + Arrays.toString(value) + '}';
    }
}
