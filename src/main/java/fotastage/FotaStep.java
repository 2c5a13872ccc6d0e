package fotastage;

import fota.DeviceSession;
import fota.stage.StageRequest;

/**
 * A single-command stage of the update stage list under the name the list uses; kind as in
 * StageRequest.
 */
public final class FotaStep extends StageRequest {

    public FotaStep(DeviceSession device, int kind) {
        super(device, kind);
    }
}
