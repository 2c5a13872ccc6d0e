package app.lorvevel.control;

/**
 * Reports the relay control's status as read when the task runs, not when it was posted.
 */
public final class NotifyStatusTask implements Runnable {
    public final RelayFotaControl owner;

    public NotifyStatusTask(RelayFotaControl owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RelayFotaControl.notifyStatus(owner, owner.state.fotaStatus);
    }
}
