/*
 * Forwards the update manager's dispatcher events to the manager's app-side listener. Only a
 * reported error, the end of the transfer and an aborted restore reach fotaListener; every other
 * callback here only writes a debug log line. The manager must have its logger and fotaListener
 * set before events arrive, since each callback uses them.
 */
package lorvevel.fota;

import model.BatteryStatus;
import model.DualAction;
import model.FileSystemInfo;
import model.FotaStateInfo;
import model.SingleAction;

import role.DeviceRole2;

/**
 * The update manager's own listener on its dispatcher: it hands a reported error and the end of
 * the transfer on to the manager's app-side listeners, which publish them as FOTA status.
 */
public final class FotaExListener implements FotaEventListener {
    private static final String TAG = "AirohaFotaMgrEx1562";
    public final FotaManager manager;

    public FotaExListener(FotaManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFotaErrorReported(int stageEnum, int errorEnum) {
        manager.logger.d(TAG, "onFotaErrorReported: stage " + stageEnum + ", error " + errorEnum);
        // The error code is read as a BatteryStatus ordinal: 3 gives CMD_RETRY_FAIL, while a
        // negative code or one of 22 or more (past the 22 constants) falls back to EXCEPTION
        // instead of throwing; stageEnum is only logged.
        BatteryStatus[] statuses = BatteryStatus.values();
        BatteryStatus status = errorEnum >= 0 && errorEnum < statuses.length ? statuses[errorEnum] : BatteryStatus.EXCEPTION;
        manager.fotaListener.notifyFotaErrorCode(status);
    }

    @Override
    public void onFotaFinished() {
        manager.logger.d(TAG, "onFotaFinished");
        // Only completion is passed on here; no status value is mapped.
        manager.fotaListener.notifyTransferCompleted();
    }

    @Override
    public void onFotaInfoUpdated(FileSystemInfo info) {
        // info must not be null, because its version is read for the log.
        manager.logger.d(TAG, "onFotaInfoUpdated: " + info.version);
    }

    @Override
    public void onFileSystemVersionReceived(DeviceRole2 role, String version) {
        manager.logger.d(TAG, "onFileSystemVersionReceived: " + role + " " + version);
    }

    @Override
    public void onSingleActionUpdated(SingleAction action) {
        manager.logger.d(TAG, "onSingleActionUpdated: " + action);
    }

    @Override
    public void onFileSystemTypeReceived(boolean isFileSystemUpdate) {
        manager.logger.d(TAG, "onFileSystemTypeReceived: " + isFileSystemUpdate);
    }

    @Override
    public void onFotaStarted() {
        // Like the version, type, action and partner callbacks, this is only logged and reaches no
        // listener.
        manager.logger.d(TAG, "onFotaStarted");
    }

    @Override
    public void onDualActionUpdated(DualAction action) {
        manager.logger.d(TAG, "onDualActionUpdated: " + action);
    }

    @Override
    public void onPartnerStateUpdated(FotaStateInfo info) {
        manager.logger.d(TAG, "onPartnerStateUpdated: " + info.agentFotaState);
    }

    /** A restore that found no image path ends the update as a failed file check. */
    public void onRestoreAborted() {
        manager.logger.d(TAG, "onRestoreAborted");
        manager.fotaListener.notifyFotaErrorCode(BatteryStatus.FILE_CHECK_FAIL);
    }
}
