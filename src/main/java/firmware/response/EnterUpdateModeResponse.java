/*
 * Response holding a canUpdateFlag int that is set after construction; toString prints raw
 * parameter length, sub opcode and the flag.
 */
package firmware.response;

import unnamed.LogHelper;

import voice.VoiceResponse;

public final class EnterUpdateModeResponse extends VoiceResponse {
    public int canUpdateFlag;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EnterUpdateModeResponse{rawData size =");
        byte[] bArr = super.paramData;
        // A null paramData prints as size 0 instead of throwing.
        sb.append(bArr == null ? 0 : bArr.length);
        sb.append("\nxmOpCode=");
        sb.append(super.subOpCode);
        sb.append("\ncanUpdateFlag=");
        return LogHelper.appendAndClose(sb, this.canUpdateFlag, '}');
    }

    public EnterUpdateModeResponse(int i) {
        super(i);
    }
}
