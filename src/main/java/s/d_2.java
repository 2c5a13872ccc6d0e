package s;

/**
 * The value of a future that failed: its cause.
 */
public final class d_2 {
    public final Throwable a;

    public d_2(Throwable a) {
        this.a = a;
    }
}
