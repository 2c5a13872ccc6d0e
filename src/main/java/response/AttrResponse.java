package response;

import voice.RawPayload;

/**
 * Reply payload of a system-info query: the function code, its attribute entries and the product
 * and vendor ids they give.
 */
public class AttrResponse extends RawPayload {
    public byte op;
    public java.util.List<voice.TlvEntry> attrs;

    public AttrResponse(int code) {
        super(code);
    }

    public int mPid;
    public int mVid;
}
