package action;

import app.fota.tws.FotaCommand;

import fota.DeviceSession;

/**
 * The version query of one bud (FotaCommand kind 0) as the relay control queues it.
 */
public final class SingleFwVersionAction extends FotaCommand {

    public SingleFwVersionAction(DeviceSession device, byte role, int kind) {
        super(device, role, kind);
    }
}
