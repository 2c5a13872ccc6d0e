package app.lorvevel.eq;

import anc.EnvironmentDetectionManager;
import ancstage.AncStage;

/**
 * Reads the adaptive EQ detection status (the caller sets op code, name and ids); the answer
 * [status][op code][percentage] goes to the listeners' onAdaptiveEqDetectionStatus.
 */
public class AdaptiveEqRequest extends AncStage {
    public final int variant;

    public AdaptiveEqRequest(EnvironmentDetectionManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyAdaptiveEqDetectionStatus(status, first(values));
    }
}
