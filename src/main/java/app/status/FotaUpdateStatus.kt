package app.status

/* The steps of a firmware update as the updaters report them; NONE before one starts. */
enum class FotaUpdateStatus {
    NONE,
    REQUEST_DFU,
    STARTED,
    UPDATING,
    REBOOT,
    AUTO_REBOOT,
    READY_TO_UPDATE_FILESYSTEM,
    SUCCESS,
    CANCELLED_BATTERY_LOW,
    USER_CANCELLED,
    ERROR
}
