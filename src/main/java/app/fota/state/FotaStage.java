package app.fota.state;

/**
 * What the AB155x update of both buds does next, decided from their queried states.
 */
public enum FotaStage {
    UNKNOWN,
    StartFota,
    RoleSwitch,
    TwsCommit
}
