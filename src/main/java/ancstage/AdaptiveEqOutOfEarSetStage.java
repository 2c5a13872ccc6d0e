package ancstage;

import anc.EnvironmentDetectionManager;

/**
 * Sets out-of-ear detection on one side: side 0 the agent, 1 the partner through relay.
 */
public class AdaptiveEqOutOfEarSetStage extends AncStage {
    public final int side;

    public AdaptiveEqOutOfEarSetStage(EnvironmentDetectionManager manager, int side) {
        super(manager);
        this.side = side;
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) status};
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(role, status);
    }
}
