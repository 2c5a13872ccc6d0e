package voice;

import java.util.Arrays;

/**
 * The payload of a reply: its raw data and, for tagged opcodes, the tag byte. The int given to
 * the constructor is the status the payload was built with.
 */
public class RawPayload {
    public int code;
    public int tag;
    public byte[] data;

    public RawPayload(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", tag=" + tag + ", data=" + Arrays.toString(data) + '}';
    }
}
