package device.command;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * One raw bell argument block from {@link ReadRtcBellArgsResponse};
 * the first byte holds the number of bytes that follow.
 */
public final class BellArgs {
    /**
     * Holds the array that was passed in; later changes by the caller show here.
     */
    public final byte[] data;

    public BellArgs(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BellArgs{data=" + CHexConver.byte2HexStr(data) + '}';
    }
}
