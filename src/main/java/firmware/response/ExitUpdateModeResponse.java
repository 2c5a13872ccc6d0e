/*
 * Response whose result is fixed at construction; toString prints raw parameter length, sub opcode
 * and result.
 */
package firmware.response;

import unnamed.LogHelper;

import voice.VoiceResponse;

public final class ExitUpdateModeResponse extends VoiceResponse {
    public final int result;

    public ExitUpdateModeResponse(int result) {
        // The superclass always receives 2 here, whatever result is passed.
        super(2);
        this.result = result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ExitUpdateModeResponse{rawData size =");
        byte[] bArr = super.paramData;
        sb.append(bArr == null ? 0 : bArr.length);
        sb.append("\nxmOpCode=");
        sb.append(super.subOpCode);
        sb.append("\nresult=");
        return LogHelper.appendAndClose(sb, this.result, '}');
    }
}
