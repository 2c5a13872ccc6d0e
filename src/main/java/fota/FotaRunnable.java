package fota;

import app.fota.FotaManager;
import app.fota.state.FotaStage;

/**
 * A step of the AB155x update posted to the manager's handler. Kind 0 starts the transfer stage
 * once the queried state allows it.
 */
public final class FotaRunnable implements Runnable {
    public final FotaManager manager;
    public final int kind;

    public FotaRunnable(FotaManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                manager.runStage(FotaStage.StartFota);
                break;
            default:
                break;
        }
    }
}
