/*
 * Reads an adaptive EQ value with an empty body, so only the two op code bytes go out. The
 * answer's status and first value go either to each registered listener's
 * updateAdaptiveEqDetection or to the listener manager.
 */
package ancstage;

import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;

/**
 * Reads an adaptive EQ value: variant 0 the detection runtime status, 2 the suspend-update status.
 */
public class AdvancedGetStage extends AncStage {
    public final int variant;

    public AdvancedGetStage(EnvironmentDetectionManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected void report(byte status, byte[] values) {
        // Only 0 is tested. Variant 2 and every other value take the else branch as suspend-update
        // status.
        if (variant == 0) {
            for (EarCanalListener listener : listeners()) {
                listener.updateAdaptiveEqDetection(status, first(values));
            }
        } else {
            manager.listenerMgr.notifyAdaptiveEqSuspendUpdateStatus(status, first(values));
        }
    }
}
