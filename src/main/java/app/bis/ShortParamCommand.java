package app.bis;

import app.callback.MmiManager;
import util.ByteUtils;

/**
 * A two-byte parameter: variants 0 to 2 read the feature whose id is param (0 advanced
 * passthrough, 1 auto power off, 2 in-ear detection), variant 3 sets the side tone level.
 */
public final class ShortParamCommand extends BisCommand {
    public final int variant;
    public short param;

    public ShortParamCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return ByteUtils.shortToBytes(param);
    }

    @Override
    protected void report(byte[] data) {
        byte value = data.length > 7 ? data[7] : 0;
        switch (variant) {
            case 0:
                listenerManager.notifyAdvancedPassthroughOnOff(value);
                break;
            case 1:
                int time = data.length > 9 ? ByteUtils.bytesToShort(data[9], data[8]) & 0xFFFF : 0;
                listenerManager.notifyAutoPowerOffStatus(value, time);
                break;
            case 2:
                listenerManager.notifyTouchOnOff(value);
                break;
            default:
                break;
        }
    }
}
