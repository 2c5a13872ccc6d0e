package com.lorvevel.libcommon;

/**
 * Receives the replies of LorvevelCommonMgr: chip name, NVDM version, device role and type.
 */
public interface LorvevelCommonListener {
    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String stageName);

    void onNotifyReadNvdmVersion(boolean success, byte version);

    void onNotifyReadChipName(boolean success, String chipName);

    void onNotifyReadDeviceRole(boolean success, byte role);

    void onNotifyAvailableDstId(byte type, byte id);

    void onNotifyReadDeviceType(byte status, byte type);
}
