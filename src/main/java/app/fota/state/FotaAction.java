package app.fota.state;

/**
 * What the AB155x update of one bud does next, decided from its queried state.
 */
public enum FotaAction {
    UNKNOWN,
    StartFota,
    RestartFota
}
