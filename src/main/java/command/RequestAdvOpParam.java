package command;

import com.jieli.bluetooth.utils.CHexConver;
import voice.CommandParam;

/**
 * Param for a request-for-device-adv-info op code (single byte).
 */
public final class RequestAdvOpParam extends CommandParam {
    /** Op identifier. */
    public final int op;

    public RequestAdvOpParam(int op) {
        this.op = op;
    }

    /**
     * Encode the op as a single byte.
     *
     * @return 1-byte op value
     */
    @Override
    public byte[] toBytes() {
        // Always exactly one byte whatever the range of op; the narrowing is left to
        // CHexConver.intToByte.
        return new byte[]{CHexConver.intToByte(op)};
    }

    @Override
    public String toString() {
        return "RequestAdvOpParam{" +
                "op=" + op +
                "} " + super.toString();
    }
}
