package fotadata;

/**
 * Kind of update the AB1562 FOTA manager runs.
 */
public enum FotaType {
    Fota
}
