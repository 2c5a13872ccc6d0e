package response;

import voice.RawPayload;

/**
 * Reply payload with a 2-byte value.
 */
public class ShortResponse extends RawPayload {
    public short value;

    public ShortResponse(int code) {
        super(code);
    }
}
