package param;

import voice.VoiceResponse;

/**
 * Parameter carrying two state bytes.
 */
public class StateParam extends VoiceResponse {
    public final int first;
    public final int second;

    public StateParam(int first, int second) {
        super(0);
        this.first = first;
        this.second = second;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) first, (byte) second};
    }
}
