package ancstage;

import anc.EnvironmentDetectionManager;
import anc.FullAdaptiveAncStatus;

/**
 * Sets full adaptive ANC: filter index, operation and sync mode, power saving, active and passive
 * rates, freeze mode and coefficient update time, one byte each. The answer carries the status
 * as AncGetStage reads it.
 */
public class FullAdaptiveAncSetStage extends AncStage {
    public byte ancIndex;
    public byte opMode;
    public byte syncMode;
    public byte powerSavingMode;
    public byte activeRate;
    public byte passiveRate;
    public byte freezeMode;
    public byte coefUpdateTime;

    public FullAdaptiveAncSetStage(EnvironmentDetectionManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        return new byte[]{ancIndex, opMode, syncMode, powerSavingMode, activeRate, passiveRate, freezeMode, coefUpdateTime};
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyFullAdaptiveAncStatus(status, parseStatus(values));
    }

    static FullAdaptiveAncStatus parseStatus(byte[] values) {
        FullAdaptiveAncStatus ancStatus = new FullAdaptiveAncStatus();
        ancStatus.state = values.length > 0 ? values[0] : 0;
        ancStatus.ancIndex = values.length > 1 ? values[1] : 0;
        ancStatus.anaGain = values.length > 2 ? values[2] : 0;
        ancStatus.digGain = values.length > 3 ? values[3] : 0;
        ancStatus.initializationProgressRightEar = values.length > 4 ? values[4] : 0;
        ancStatus.convergenceStatus = values.length > 5 ? values[5] : 0;
        return ancStatus;
    }
}
