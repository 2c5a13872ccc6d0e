/*
 * Response with one int value; the kind goes to VoiceResponse.
 */
package response;

import voice.VoiceResponse;

/**
 * OTA library response.
 */
public class IntValueResponse extends VoiceResponse {
    public int value;

    public IntValueResponse(int kind) {
        super(kind);
    }
}
