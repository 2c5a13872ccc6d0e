/*
 * Response with a result int set after construction; toString prints raw parameter length (0 when
 * paramData is null), sub opcode and result.
 */
package firmware.response;

import unnamed.LogHelper;

import voice.VoiceResponse;

public final class FirmwareUpdateStatusResponse extends VoiceResponse {
    public int result;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FirmwareUpdateStatusResponse{rawData size =");
        byte[] bArr = super.paramData;
        sb.append(bArr == null ? 0 : bArr.length);
        sb.append("\nxmOpCode=");
        sb.append(super.subOpCode);
        sb.append("\nresult=");
        return LogHelper.appendAndClose(sb, this.result, '}');
    }

    public FirmwareUpdateStatusResponse(int i) {
        // The int is forwarded unchanged to VoiceResponse.
        super(i);
    }
}
