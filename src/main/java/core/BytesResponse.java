package core;

import voice.RawPayload;

/**
 * Reply payload carrying a body of bytes.
 */
public class BytesResponse extends RawPayload {
    public final byte[] body;

    public BytesResponse(byte[] body) {
        super(0);
        this.body = body;
    }
}
