package androidx.lifecycle;

/**
 * A lifecycle that observers leave through b.
 */
public abstract class p {
    public abstract void b(t_2 observer);
}
