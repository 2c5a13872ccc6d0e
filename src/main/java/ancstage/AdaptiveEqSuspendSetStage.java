package ancstage;

import anc.EnvironmentDetectionManager;

/**
 * Suspends or resumes adaptive EQ updates; the answer reports the suspend-update status.
 */
public class AdaptiveEqSuspendSetStage extends AncStage {
    public AdaptiveEqSuspendSetStage(EnvironmentDetectionManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) status};
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyAdaptiveEqSuspendUpdateStatus(status, first(values));
    }
}
