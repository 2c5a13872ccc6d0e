/*
 * Response carrying an MD5 string; toString puts it before the VoiceResponse text and prints a
 * null md5 as 'null'.
 */
package firmware.response;

import voice.VoiceResponse;

public final class GetDevMD5Response extends VoiceResponse {
    public String md5;

    @Override
    public final String toString() {
        return "GetDevMD5Response{md5='" + this.md5 + "'} " + super.toString();
    }

    public GetDevMD5Response(int i) {
        super(i);
    }
}
