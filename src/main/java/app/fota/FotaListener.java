package app.fota;

import app.lorvevel.control.FotaController;
import com.lorvevel.sdk.api.ota.FotaInfo;
import role.DeviceRole2;

/**
 * A listener of the AB155x update manager. Kind 0 stands for the manager itself (its "FotaMgrEx"
 * side), kind 1 for the FotaController, which takes the queried versions: once the versions the
 * query asked for are in, they become its FotaInfo and requestDFUInfo is woken.
 */
public final class FotaListener {
    public final int kind;
    public final int type;
    public final Object target;
    public final Object owner;

    public FotaListener(Object target, int kind) {
        this.target = target;
        this.owner = target;
        this.kind = kind;
        this.type = kind;
    }

    public void onVersion(byte role, String version) {
        if (kind != 1) {
            return;
        }
        FotaController controller = (FotaController) target;
        synchronized (controller.flowMonitor) {
            if (role == DeviceRole2.AGENT.getId()) {
                controller.agentFwVersion = version;
            } else {
                controller.partnerFwVersion = version;
            }
            if (controller.agentFwVersion != null && (!controller.dualTarget || controller.partnerFwVersion != null)) {
                controller.fotaInfo = new FotaInfo(controller.agentFwVersion, controller.partnerFwVersion, FotaInfo.FlashSizeEnum.FLASH_4M, false);
                controller.flowMonitor.notify();
            }
        }
    }
}
