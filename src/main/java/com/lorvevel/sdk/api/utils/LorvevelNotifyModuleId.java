package com.lorvevel.sdk.api.utils;

/**
 * Module id of a notification the device pushes unasked (the id field of its notify packet).
 */
public enum LorvevelNotifyModuleId {
    NOTIFY_UNKNOWN(0),
    NOTIFY_ANC_STATUS(1),
    NOTIFY_AGENT_BATTERY(2),
    NOTIFY_PARTNER_BATTERY(3),
    NOTIFY_BOX_BATTERY(4),
    NOTIFY_AWS_STATE(5),
    NOTIFY_TOUCH_STATE(6),
    NOTIFY_ADVANCED_PASSTHROUGH(7),
    NOTIFY_ENVIRONMENT_DETECTION_STATUS(8),
    NOTIFY_ENVIRONMENT_DETECTION_INFO(9),
    NOTIFY_WIND_DETECTION_STATUS(10),
    NOTIFY_WIND_INFO(11),
    NOTIFY_ADAPTIVE_EQ_INDEX(12),
    NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS(13);

    private final int value;

    LorvevelNotifyModuleId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
