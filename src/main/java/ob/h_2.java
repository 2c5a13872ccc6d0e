package ob;

/**
 * Holds the marker that stands for a null value in a state slot.
 */
public final class h_2 {
    public static final Object a = new Object();

    private h_2() {
    }
}
