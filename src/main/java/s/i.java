package s;

/**
 * A future that is finished once: a holds its value (null while pending, a d_2 for a failure).
 * f sets the value only from the expected one; c wakes the threads waiting for it.
 */
public abstract class i {
    public static final a_2 f = new a_2();

    public volatile Object a;

    public static void c(i future) {
        synchronized (future) {
            future.notifyAll();
        }
    }
}
