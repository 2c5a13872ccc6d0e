package response;

import voice.RawPayload;

/**
 * Reply payload with text.
 */
public class TextInfo extends RawPayload {
    public String text;

    public TextInfo(int code) {
        super(code);
    }
}
