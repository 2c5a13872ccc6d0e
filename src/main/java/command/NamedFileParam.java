package command;

import voice.CommandParam;

/**
 * Parameter carrying a file path and its flags.
 */
public class NamedFileParam extends CommandParam {
    public final String path;
    public int flags;

    public NamedFileParam(String path, int flags) {
        this.path = path;
        this.flags = flags;
    }
}
