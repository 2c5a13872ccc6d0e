package response;

import voice.RawPayload;

/**
 * Reply payload of the status query (opcode 26): op, content, text and version.
 */
public class WatchResponse extends RawPayload {
    public int op;
    public byte[] content;
    public String text;
    public String version;

    public WatchResponse(int code) {
        super(code);
    }
}
