package app.bis;

import app.callback.MmiManager;
import util.ByteUtils;

/**
 * Turns auto power off on or off (feature featureId) with its timeout.
 */
public final class AutoPowerOffCommand extends BisCommand {
    public int featureId;
    public boolean enabled;
    public int timeout;

    public AutoPowerOffCommand(MmiManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        byte[] time = ByteUtils.shortToBytes((short) timeout);
        return new byte[]{(byte) featureId, (byte) (enabled ? 1 : 0), time[0], time[1]};
    }
}
