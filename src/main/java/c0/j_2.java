package c0;

/**
 * A pair: the input target (c) and its id (d).
 */
public final class j_2 {
    public final Object c;
    public final int d;

    public j_2(Object c, int d) {
        this.c = c;
        this.d = d;
    }
}
