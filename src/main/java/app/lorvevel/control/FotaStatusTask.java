/*
 * Runnable that, when run, reads the owner's state.fotaStatus at that moment and passes both to
 * FotaController.notifyStatus.
 */
package app.lorvevel.control;

public final class FotaStatusTask implements Runnable {
    public final FotaController owner;

    public FotaStatusTask(FotaController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FotaController owner = this.owner;
        FotaController.notifyStatus(owner, owner.state.fotaStatus);
    }
}
