package androidx.lifecycle;

/**
 * One class for several callbacks, chosen by a; b is the object each kind works on (kind 18: the
 * host whose transmit timeouts it reports).
 */
public final class g0_2 {
    public final int a;
    public final Object b;

    public g0_2(Object b, int a) {
        this.a = a;
        this.b = b;
    }
}
