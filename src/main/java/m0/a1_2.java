/*
 * Single shared state of count 0, kept in b; the constructor is private.
 */
package m0;

/**
 * The initial state.
 */
public final class a1_2 extends z0_2 {
    public static final a1_2 b = new a1_2();

    private a1_2() {
        super(0);
    }
}
