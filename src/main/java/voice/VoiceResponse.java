package voice;

/**
 * Parameter or response of the OTA library's commands: the raw parameter bytes and the
 * sub-opcode; the kind tells the class it was built for.
 */
public class VoiceResponse {
    public final int kind;
    public byte[] paramData;
    public int subOpCode;

    public VoiceResponse(int kind) {
        this.kind = kind;
    }

    /** The bytes sent after the sequence number. */
    public byte[] toBytes() {
        return paramData == null ? new byte[0] : paramData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{paramData size=" + (paramData == null ? 0 : paramData.length)
                + ", subOpCode=" + subOpCode + '}';
    }
}
