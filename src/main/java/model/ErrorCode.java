package model;

/**
 * Why an AB155x update command failed. Its ordinal is reported as the error code, which the
 * control turns into FotaStatus.getEnum(ordinal), so the order follows FotaStatus.
 */
public enum ErrorCode {
    SUCCEED,
    EXCEPTION,
    ABNORMALLY_DISCONNECTED,
    CMD_RETRY_FAIL,
    COMMIT_FAIL,
    BATTERY_LOW,
    DEVICE_CANCELLED,
    INTERRUPTED,
    PING_FAIL,
    USER_CANCELLED,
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
    WRONG_PARTITION_ADDR,
    FOTA_BIN_FILE_SIZE_TOO_LARGE
}
