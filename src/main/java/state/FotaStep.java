package state;

/**
 * What the AB1568 update of one bud does next.
 */
public enum FotaStep {
    UNKNOWN,
    StartFota,
    Commit
}
