package ancstage;

import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;

/**
 * Reads wind detection: variant 2 its on/off status, 3 the wind info (speed in hundredths, LE 2,
 * and direction).
 */
public class WindGetStage extends AncStage {
    public final int variant;

    public WindGetStage(EnvironmentDetectionManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected void report(byte status, byte[] values) {
        if (variant == 2) {
            manager.listenerMgr.notifyWindDetectionStatus(status, first(values));
            return;
        }
        for (EarCanalListener listener : listeners()) {
            listener.notifyWindInfo(status, values);
        }
    }
}
