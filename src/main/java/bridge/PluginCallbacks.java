package bridge;

import app.status.FotaUpdateStatus;

import java.util.LinkedHashMap;
import java.util.Map;

import plugin.DeviceBridge;

/*
 * Merged callback class; kind selects the role and owner is what that role works on. Kind 0 is the
 * plugin bridge's OTA listener: it keeps the last firmware-update status and progress that the
 * updaters report to it, and sends each change of either to the engine side as replyFwUpdate.
 */
public class PluginCallbacks {
    public final Object owner;
    public final int kind;
    public volatile FotaUpdateStatus status = FotaUpdateStatus.NONE;
    public volatile int progress;

    public PluginCallbacks(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onStatus(FotaUpdateStatus status) {
        if (this.status != status) {
            this.status = status;
            report();
        }
    }

    public void onProgress(int percent) {
        if (progress != percent) {
            progress = percent;
            report();
        }
    }

    private void report() {
        if (kind == 0) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("status", status.name());
            payload.put("progress", progress);
            ((DeviceBridge) owner).reply("replyFwUpdate", payload);
        }
    }
}
