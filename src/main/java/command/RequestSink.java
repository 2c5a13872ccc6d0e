package command;

import voice.CommandParam;

/**
 * Parameter carrying raw request bytes; the kind tells its command.
 */
public class RequestSink extends CommandParam {
    public final int kind;

    public RequestSink(byte[] data, int kind) {
        this.data = data;
        this.kind = kind;
    }
}
