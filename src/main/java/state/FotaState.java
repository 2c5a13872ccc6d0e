package state;

/**
 * What the AB1568 update of both buds does next, decided from their queried states.
 */
public enum FotaState {
    UNKNOWN,
    StartFota,
    RoleSwitch,
    TwsCommit
}
