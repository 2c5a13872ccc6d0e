package command;

import com.jieli.bluetooth.utils.CHexConver;
import voice.CommandParam;

/**
 * Param carrying a classic-BT scan timeout (2-byte big-endian).
 */
public final class StartClassBluetoothScanParam extends CommandParam {
    /** Scan timeout. */
    public final short timeout;

    /**
     * As a short, the timeout holds at most 32767; larger ints must be narrowed before
     * construction.
     */
    public StartClassBluetoothScanParam(short timeout) {
        this.timeout = timeout;
    }

    /**
     * Encode to 2 big-endian timeout bytes.
     *
     * @return 2-byte big-endian short
     */
    @Override
    public byte[] toBytes() {
        // Always exactly 2 bytes, high byte first.
        return CHexConver.shortToBigBytes(timeout);
    }

    @Override
    public String toString() {
        return "StartClassBluetoothScanParam{" +
                "timeout=" + timeout +
                "}\n" + super.toString();
    }
}
