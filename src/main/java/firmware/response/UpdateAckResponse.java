/*
 * Acknowledgement response with one int value; the constructor only forwards its argument.
 */
package firmware.response;

import voice.VoiceResponse;

public final class UpdateAckResponse extends VoiceResponse {
    public int value;

    public UpdateAckResponse(int i) {
        super(i);
    }
}
