package lorvevel.fota;

import model.DualAction;
import model.FileSystemInfo;
import model.FotaStateInfo;
import model.SingleAction;

import role.DeviceRole2;

/**
 * Events of the AB1562 update manager, delivered to the listeners registered on its dispatcher.
 */
public interface FotaEventListener {
    void onFotaInfoUpdated(FileSystemInfo info);

    void onFotaErrorReported(int stageEnum, int errorEnum);

    void onFileSystemVersionReceived(DeviceRole2 role, String version);

    void onSingleActionUpdated(SingleAction action);

    void onFileSystemTypeReceived(boolean isFileSystemUpdate);

    void onFotaStarted();

    void onDualActionUpdated(DualAction action);

    void onFotaFinished();

    void onPartnerStateUpdated(FotaStateInfo info);
}
