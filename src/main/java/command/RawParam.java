package command;

import voice.CommandParam;

/**
 * Parameter carrying raw data; the kind tells its command.
 */
public class RawParam extends CommandParam {
    public final int kind;

    public RawParam(int kind) {
        this.kind = kind;
    }
}
