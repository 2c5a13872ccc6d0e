package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * The SDK's firmware-update control: query the device's DFU info, stream a firmware file to it,
 * apply or cancel the update, and report status and progress to the registered listeners.
 */
public interface LorvevelFOTAControl {
    FotaInfo requestDFUInfo();

    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget);

    RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget);

    int getCurrentProgress();

    boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener);

    boolean stopDataTransfer();

    boolean applyNewFirmware(int batteryThreshold);

    void registerOTAStatusListener(LorvevelFOTAStatusListener listener);

    void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener);

    FotaStatus getOTAStatus();

    LorvevelDevice getDevice();

    void preTransferInit();

    void postTransferCleanup();

    void destroy();

    /**
     * Receives the status changes and the progress (percent) of a firmware update.
     */
    interface LorvevelFOTAStatusListener {
        void onFotaStatusChanged(FotaStatus status);

        void onFotaProgressChanged(int progress);
    }
}
