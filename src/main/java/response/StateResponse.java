/*
 * Response with one int state; the kind goes to VoiceResponse.
 */
package response;

import voice.VoiceResponse;

/**
 * OTA library response.
 */
public class StateResponse extends VoiceResponse {
    public int state;

    public StateResponse(int kind) {
        super(kind);
    }
}
