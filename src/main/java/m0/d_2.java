package m0;

/**
 * A state with a count a, replaced only by a larger count.
 */
public class d_2 extends z0_2 {
    public d_2(int a) {
        super(a);
    }
}
