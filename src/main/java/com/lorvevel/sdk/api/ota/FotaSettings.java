package com.lorvevel.sdk.api.ota;

/**
 * What a firmware update transfers and how: type, target (one side or both), the firmware file
 * of each side, the battery threshold below which the device refuses, and the transfer mode.
 */
public class FotaSettings {
    /** The update type. */
    public enum FotaTypeEnum {
        Typical
    }

    /** One earbud or headset, or both sides of a pair. */
    public enum FotaTargetEnum {
        Single,
        Dual
    }

    /** Active keeps the link busy; Background and Adaptive leave room for audio. */
    public enum FotaModeEnum {
        Active,
        Background,
        Adaptive
    }

    private final FotaTypeEnum fotaType;
    private final FotaTargetEnum fotaTarget;
    private final String leftBinFilePath;
    private final String rightBinFilePath;
    private FotaModeEnum fotaMode = FotaModeEnum.Active;
    private int batteryLevelThrd = 50;
    private int partialReadFlashLengthKB;

    public FotaSettings(FotaTypeEnum fotaType, FotaTargetEnum fotaTarget, String leftBinFilePath,
            String rightBinFilePath) {
        this.fotaType = fotaType;
        this.fotaTarget = fotaTarget;
        this.leftBinFilePath = leftBinFilePath;
        this.rightBinFilePath = rightBinFilePath;
    }

    public FotaTypeEnum getFotaType() {
        return fotaType;
    }

    public FotaTargetEnum getFotaTarget() {
        return fotaTarget;
    }

    public String getLeftBinFilePath() {
        return leftBinFilePath;
    }

    public String getRightBinFilePath() {
        return rightBinFilePath;
    }

    public FotaModeEnum getFotaMode() {
        return fotaMode;
    }

    public boolean isBackgroundFOTA() {
        return fotaMode != FotaModeEnum.Active;
    }

    public void setBackgroundFOTA(boolean background) {
        fotaMode = background ? FotaModeEnum.Background : FotaModeEnum.Active;
    }

    public int getBatteryLevelThrd() {
        return batteryLevelThrd;
    }

    public void setBatteryLevelThrd(int batteryLevelThrd) {
        this.batteryLevelThrd = batteryLevelThrd;
    }

    public int getPartialReadFlashLengthKB() {
        return partialReadFlashLengthKB;
    }
}
