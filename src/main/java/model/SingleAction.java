package model;

/**
 * What the AB1562 update of one bud does next, decided from its queried FOTA state.
 */
public enum SingleAction {
    UNKNOWN,
    StartFota,
    Commit,
    FotaComplete,
    Reset,
    Cancel,
    RestoreNewFileSystem,
    UpdateNvr
}
