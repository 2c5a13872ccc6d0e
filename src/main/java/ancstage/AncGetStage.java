package ancstage;

import anc.EnvironmentDetectionManager;

/**
 * Reads the full adaptive ANC status: [state][ANC index][analog gain][digital gain]
 * [right ear initialisation][convergence].
 */
public class AncGetStage extends AncStage {
    public final int variant;

    public AncGetStage(EnvironmentDetectionManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyFullAdaptiveAncStatus(status, FullAdaptiveAncSetStage.parseStatus(values));
    }
}
