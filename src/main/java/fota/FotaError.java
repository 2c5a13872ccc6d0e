package fota;

/**
 * Why an update stopped. The controls publish FotaStatus.getEnum(error.ordinal()), so the order
 * here is the order of the first FotaStatus values.
 */
public enum FotaError {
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
    Device_Cancelled_FOTA_FAIL,
    Device_Cancelled_FOTA_NOT_ALLOWED,
    Device_Cancelled_FOTA_TIMEOUT,
    Device_Cancelled_PartnerLoss,
    FotaCanceled_ByDevice_UnKnownReason,
    CONNECTION_ERROR
}
