/*
 * Response carrying one int value; the constructor only forwards its argument.
 */
package firmware.response;

import voice.VoiceResponse;

public final class GenericResponse extends VoiceResponse {
    public int value;

    public GenericResponse(int i) {
        super(i);
    }
}
