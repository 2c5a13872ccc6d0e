package response;

import voice.RawPayload;

/**
 * A reply payload with nothing beyond the raw data.
 */
public class ResponseBase extends RawPayload {


    public ResponseBase(int code) {
        super(code);
    }
}
