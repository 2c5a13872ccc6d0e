package bridge;

import app.status.FotaUpdateStatus;

/*
 * Merged callback class; kind selects the role and owner is what that role works on. Kind 0 is the
 * plugin bridge's OTA listener: it keeps the last firmware-update status and progress that the
 * updaters report to it.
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
        this.status = status;
    }

    public void onProgress(int percent) {
        progress = percent;
    }
}
