/*
 * Response carrying an offset and a length into the update file, both set after construction;
 * toString prints the offset first, then the length.
 */
package firmware.response;

import unnamed.LogHelper;

import voice.VoiceResponse;

public final class UpdateFileOffsetResponse extends VoiceResponse {
    public int updateFileFlagLen;
    public int updateFileFlagOffset;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("UpdateFileOffsetResponse{updateFileFlagOffset=");
        sb.append(this.updateFileFlagOffset);
        sb.append(", updateFileFlagLen=");
        return LogHelper.appendAndClose(sb, this.updateFileFlagLen, '}');
    }

    public UpdateFileOffsetResponse(int i) {
        super(i);
    }
}
