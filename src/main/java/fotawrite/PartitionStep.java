package fotawrite;

import fota.DeviceSession;
import fota.stage2.WriteState;

/**
 * The state write of the update stage list under the name the list uses: writes state to one
 * bud (flag 0) or both (flag 1).
 */
public final class PartitionStep extends WriteState {

    public PartitionStep(DeviceSession device, int state, int flag) {
        super(device, state, flag);
    }
}
