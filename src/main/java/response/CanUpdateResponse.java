/*
 * Response that only passes its kind on to VoiceResponse.
 */
package response;

import voice.VoiceResponse;

/**
 * OTA library response.
 */
public class CanUpdateResponse extends VoiceResponse {
    public CanUpdateResponse(int kind) {
        super(kind);
    }
}
