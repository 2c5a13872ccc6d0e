/*
 * Serializes a setting as the type byte, then the value byte, then any extra bytes, in that order.
 */
package command;

import voice.CommandParam;

/**
 * Parameter carrying a setting type and value, then extra bytes.
 */
public class SettingArgs extends CommandParam {
    public final byte type;
    public final byte value;
    public byte[] extra;

    public SettingArgs(byte type, byte value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        // A null extra counts as empty, so type 5, value 1 and no extra yield just the two bytes
        // {5, 1}.
        byte[] more = extra == null ? new byte[0] : extra;
        byte[] out = new byte[2 + more.length];
        out[0] = type;
        out[1] = value;
        System.arraycopy(more, 0, out, 2, more.length);
        return out;
    }
}
