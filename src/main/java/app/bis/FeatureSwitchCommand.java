package app.bis;

import app.callback.MmiManager;

/**
 * Turns the feature featureId on or off (0 advanced passthrough, 1 in-ear detection).
 */
public final class FeatureSwitchCommand extends BisCommand {
    public final int variant;
    public int featureId;
    public boolean enabled;

    public FeatureSwitchCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) featureId, (byte) (enabled ? 1 : 0)};
    }
}
