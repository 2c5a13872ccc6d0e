package app.lorvevel.eq;

import anc.EnvironmentDetectionManager;
import ancstage.AncStage;

/**
 * Reads the adaptive EQ index of one side: the agent's directly, the partner's relayed (the
 * caller sets relay, the relay ids and role). The answer's first value is the index, told to the
 * listeners with the side.
 */
public class AdaptiveEqInfoRequest extends AncStage {
    public AdaptiveEqInfoRequest(EnvironmentDetectionManager manager) {
        super(manager);
        opCode = 21;
        name = "AdvancedStageGetAdaptiveEqIndex";
        commandId = 0x0901;
        packetType = 91;
    }

    public AdaptiveEqInfoRequest(EnvironmentDetectionManager manager, int variant) {
        this(manager);
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyAdaptiveEqIndex(role, first(values));
    }
}
