package command;

import com.jieli.bluetooth.utils.CHexConver;
import voice.CommandParam;

/**
 * Param writing an integer as 2 wire bytes.
 */
public final class IntBytesParam extends CommandParam {
    /** Integer to write as 2 bytes. */
    public final int value;

    public IntBytesParam(int value) {
        this.value = value;
    }

    /**
     * Encode to 2 bytes.
     *
     * @return 2-byte encoded value
     */
    @Override
    public byte[] toBytes() {
        // Only 2 bytes are written, so ints outside a 16-bit range cannot be carried intact.
        return CHexConver.int2byte2(value);
    }
}
