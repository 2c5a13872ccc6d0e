package voice;

import java.util.Arrays;

/**
 * The parameter of a command. The plain form carries an optional tag byte followed by raw data;
 * subclasses write their own bytes in toBytes().
 */
public class CommandParam {
    public int tag = -1;
    public byte[] data;

    public CommandParam() {
    }

    /** Bytes written after the sequence number: the tag, when set, then the data. */
    public byte[] toBytes() {
        byte[] body = data == null ? new byte[0] : data;
        if (tag < 0) {
            return body;
        }
        byte[] out = new byte[body.length + 1];
        out[0] = (byte) tag;
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    public final byte[] getParamData() {
        return toBytes();
    }

    @Override
    public String toString() {
        return "CommandParam{tag=" + tag + ", data=" + Arrays.toString(data) + '}';
    }
}
