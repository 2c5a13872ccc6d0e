package relaystage;

import fota.DeviceSession;
import fota.stage.FotaStage;

import role.DeviceRole2;

/**
 * Sends nothing: once the partner's image is written through the agent, it points the update's
 * channel back at the given role (0, the agent) for the stages that follow.
 */
public final class ActionState extends FotaStage {
    public final byte role;

    public ActionState(DeviceSession device, byte role) {
        super(device);
        this.role = role;
        logTag = "FotaStage_SwitchChannel";
    }

    @Override
    public final void enqueueCommands() {
        device.setDeviceRole(role == 0 ? DeviceRole2.AGENT : DeviceRole2.PARTNER);
    }

    @Override
    public final boolean checkResponse(byte[] data, byte status, int respType) {
        return false;
    }
}
