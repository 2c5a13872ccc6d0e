package lorvevel.fota;

import java.util.TimerTask;

import model.BatteryStatus;

import task.BaseTask;

/**
 * The update manager's timers. Kind 0 sends the current step's next packet after the delay;
 * kind 1 fires when an answer did not come in time: the step is run again until the retry limit,
 * then the flow stops with CMD_RETRY_FAIL.
 */
public final class TimeoutTimerTask extends TimerTask {
    public final FotaManager manager;
    public final int kind;

    public TimeoutTimerTask(FotaManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        BaseTask task = manager.currentCmd;
        if (task == null) {
            return;
        }
        if (kind == 0) {
            manager.stopDelayedCmdTimer();
            task.proceed();
            return;
        }
        manager.logger.d("Airoha1562FotaMgr", "response timeout: " + task.taskName);
        if (task.retryCount < BaseTask.retryLimit) {
            task.retryCount++;
            task.start();
            return;
        }
        task.abort();
        FotaManager.isFlowActive = false;
        manager.dispatcher.notifyFotaListenerError(task.batteryOpcode, BatteryStatus.CMD_RETRY_FAIL, task.taskName);
    }
}
