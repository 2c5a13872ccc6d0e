package response;

import voice.RawPayload;

/**
 * Reply payload of a system-info query: the function code and its attribute entries.
 */
public class AttrResponse extends RawPayload {
    public byte op;
    public java.util.List<voice.TlvEntry> attrs;

    public AttrResponse(int code) {
        super(code);
    }
}
