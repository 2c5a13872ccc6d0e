package ancstage;

import anc.EnvironmentDetectionManager;

/**
 * Reads one side's adaptive EQ out-of-ear detection status; the request carries the role.
 */
public class AdvancedRoleGetStage extends AncStage {
    public final int variant;

    public AdvancedRoleGetStage(EnvironmentDetectionManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{role.getId()};
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(role, status == 0 ? first(values) : status);
    }
}
