package command;

import voice.CommandParam;

/**
 * Parameter carrying an op, a length and a value.
 */
public class OpParam extends CommandParam {
    public final byte op;
    public final short length;
    public final int value;

    public OpParam(byte op, short length, int value) {
        this.op = op;
        this.length = length;
        this.value = value;
    }
}
