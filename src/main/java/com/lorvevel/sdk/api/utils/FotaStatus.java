package com.lorvevel.sdk.api.utils;

/**
 * Status of a firmware update. The failures come first, in the order of the update layers' error
 * codes (fota.FotaError and the int codes of the update managers), so that getEnum maps an error
 * code to its status; the progress states follow at 33 to 36, where the app's listener reads them.
 */
public enum FotaStatus {
    STATUS_SUCCEED,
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
    CONNECTION_ERROR,
    TIMEOUT,
    PARTNER_NOT_EXISTING,
    ROLE_SWITCH_FAIL,
    FILE_CHECK_FAIL,
    FILE_SIZE_MISMATCH,
    CRC_CHECK_FAIL,
    INTEGRITY_CHECK_FAIL,
    FLASH_ERASE_FAIL,
    FLASH_WRITE_FAIL,
    FLASH_READ_FAIL,
    VERSION_CHECK_FAIL,
    STATE_QUERY_FAIL,
    NV_BACKUP_FAIL,
    FILE_SYSTEM_UPDATE_FAIL,
    FOTA_BIN_FILE_NOT_FOUND,
    FOTA_START_FAIL,
    STATUS_STARTED,
    STATUS_REBOOT,
    STATUS_AUTO_REBOOT,
    STATUS_READY_TO_UPDATE_FILESYSTEM,
    STATUS_UNKNOWN;

    /**
     * The status of the given ordinal (an error code); STATUS_UNKNOWN when none has it.
     */
    public static FotaStatus getEnum(int ordinal) {
        FotaStatus[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return STATUS_UNKNOWN;
        }
        return values[ordinal];
    }
}
