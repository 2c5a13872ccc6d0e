package fota;

/**
 * Why an update stopped. The controls publish FotaStatus.getEnum(error.ordinal()), so the order
 * here is the order of the first FotaStatus values.
 */
public enum FotaError {
    SUCCEED,
    UNKNOWN,
    EXCEPTION,
    START_FAIL,
    BIN_FILE_NOT_FOUND,
    BATTERY_LOW,
    BIN_FILE_SIZE_TOO_LARGE,
    WRONG_PARTITION_ADDR,
    CONNECTION_ERROR,
    USER_CANCELED,
    INTERRUPTED,
    CMD_RETRY_FAIL,
    COMMIT_FAIL,
    PING_FAIL,
    RHO_FAIL,
    DEVICE_CANCELLED,
    Device_Cancelled_FOTA_FAIL,
    Device_Cancelled_FOTA_TIMEOUT,
    Device_Cancelled_PartnerLoss,
    Device_Cancelled_FOTA_NOT_ALLOWED,
    FotaCanceled_ByDevice_UnKnownReason,
    ABNORMALLY_DISCONNECTED
}
