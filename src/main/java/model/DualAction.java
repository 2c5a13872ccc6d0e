package model;

/**
 * What the AB1562 update of both buds does next, decided from the queried FOTA states.
 */
public enum DualAction {
    UNKNOWN,
    StartFota,
    TwsCommit,
    FotaComplete,
    Reset,
    Cancel,
    RestoreNewFileSystem,
    UpdateNvr
}
