package command;

import com.jieli.bluetooth.utils.CHexConver;

/**
 * Variant of {@link SearchDevParam} that always encodes to a single zero
 * byte.
 */
public final class SearchDevResetParam extends SearchDevParam {
    @Override
    public byte[] toBytes() {
        // Ignores every inherited field; they stay at -1 and still appear in the inherited
        // toString().
        return new byte[]{CHexConver.intToByte(0)};
    }
}
