/*
 * Response holding a can-update flag; unlike the update-mode responses, its toString leaves out
 * raw data size and sub opcode.
 */
package firmware.response;

import unnamed.LogHelper;

import voice.VoiceResponse;

public final class InquireUpdateResponse extends VoiceResponse {
    public int canUpdateFlag;

    @Override
    public final String toString() {
        return LogHelper.appendAndClose(new StringBuilder("InquireUpdateResponse{canUpdateFlag="), this.canUpdateFlag, '}');
    }

    public InquireUpdateResponse(int i) {
        super(i);
    }
}
