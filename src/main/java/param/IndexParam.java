package param;

import voice.VoiceResponse;

/**
 * Parameter carrying one index byte; the kind tells its command.
 */
public class IndexParam extends VoiceResponse {
    public final int index;

    public IndexParam(int index, int kind) {
        super(kind);
        this.index = index;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) index};
    }
}
