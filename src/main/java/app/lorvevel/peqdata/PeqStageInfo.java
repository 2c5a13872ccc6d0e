package app.lorvevel.peqdata;

/**
 * One PEQ preset the device holds: its category id (1-100 built in, 101-104 the user slots) and,
 * for a user slot, its NV offset 0-3.
 */
public class PeqStageInfo {
    public int categoryId;
    public int offset;
}
