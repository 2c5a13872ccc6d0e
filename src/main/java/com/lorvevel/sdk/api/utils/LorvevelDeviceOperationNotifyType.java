package com.lorvevel.sdk.api.utils;

/**
 * Module id of a device-operation notification (pairing mode, link status); the same id space as LorvevelNotifyModuleId.
 */
public enum LorvevelDeviceOperationNotifyType {
    NOTIFY_PAIRING_MODE_STATE(16),
    NOTIFY_DEVICE_LINK_STATUS(17);

    private final int value;

    LorvevelDeviceOperationNotifyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
