package model;

/**
 * Why an AB1562 update step failed. Its ordinal is sent on as the error code, which the control
 * turns into FotaStatus.getEnum(ordinal), so the order follows FotaStatus.
 */
public enum BatteryStatus {
    SUCCEED,
    EXCEPTION,
    ABNORMALLY_DISCONNECTED,
    CMD_RETRY_FAIL,
    COMMIT_FAIL,
    BATTERY_LOW,
    DEVICE_CANCELLED,
    INTERRUPTED,
    PING_FAIL,
    USER_CANCELED,
    RHO_FAIL,
    DEVICE_CANCELLED_FOTA_FAIL,
    DEVICE_CANCELLED_FOTA_NOT_ALLOWED,
    DEVICE_CANCELLED_FOTA_TIMEOUT,
    DEVICE_CANCELLED_PARTNER_LOSS,
    CANCELED_BY_DEVICE_UNKNOWN_REASON,
    CONNECTION_ERROR,
    TIMEOUT,
    PARTNER_NOT_FOUND,
    ROLE_SWITCH_FAIL,
    FILE_CHECK_FAIL,
    FILESYSTEM_SIZE_FAIL
}
