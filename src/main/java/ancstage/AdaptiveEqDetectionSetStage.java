package ancstage;

import anc.EnvironmentDetectionManager;

/**
 * Turns adaptive EQ detection on or off; the answer reports the detection status.
 */
public class AdaptiveEqDetectionSetStage extends AncStage {
    public AdaptiveEqDetectionSetStage(EnvironmentDetectionManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) status};
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyAdaptiveEqDetectionStatus(status, first(values));
    }
}
