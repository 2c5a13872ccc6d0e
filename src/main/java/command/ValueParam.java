/*
 * Serializes its int value as a single byte.
 */
package command;

import voice.CommandParam;

/**
 * Parameter carrying one value byte.
 */
public class ValueParam extends CommandParam {
    public int value;

    public ValueParam(int value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        // The cast keeps only the low 8 bits: 300 becomes 44, and 255 becomes -1.
        return new byte[]{(byte) value};
    }
}
