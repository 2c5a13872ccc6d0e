package anc;

import role.DeviceRole2;

/**
 * Receives the ANC and detection reports of the MMI and environment-detection managers: adaptive
 * EQ, full adaptive ANC, environment and wind detection, ear canal compensation, ANC user trigger,
 * and the raw notifications the device pushes.
 */
public interface EarCanalListener {
    void onAdaptiveEqDetectionStatus(byte status, byte percentage);

    void onAdaptiveEqIndex(DeviceRole2 role, byte index);

    void onAdaptiveEqOutOfEarDetection(DeviceRole2 role, byte status);

    void onAdaptiveEqSuspendUpdateStatus(byte status, byte completion);

    void onEnvironmentDetectionInfo(EnvironmentDetectionData data);

    void onEnvironmentDetectionStatus(byte status, byte value);

    void onWindDetectionStatus(byte status, byte value);

    void onFullAdaptiveAncStatus(byte status, FullAdaptiveAncStatus ancStatus);

    void onFullAdaptiveAncPerformanceData(DeviceRole2 role, byte part, byte[] data);

    void notifyWindInfo(byte status, byte[] data);

    void onAncUserTriggerStatus(AncUserTriggerData data);

    void updateEarCanalCompensation(byte onOff, byte filter, byte defaultFilter);

    void updateAdaptiveEqDetection(byte status, byte mode);

    void notifyEnvironmentDetectionResult(byte status, byte value);

    void onShareModeStatus(byte status);

    void onTouchStatusByte(byte value);

    void notifySetAutoPowerOffStatus();

    void notifyAutoPowerOffStatus(int autoPowerOff);

    void onCustomCommandResponse(byte[] response);

    void onObjectResult(int moduleId, Object data);

    void onStopped(String stageName);

    void onResponseTimeout();
}
