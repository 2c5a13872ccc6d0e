package m0;

/**
 * A state of the merged state holder; a orders the states that carry a count.
 */
public class z0_2 {
    public final int a;

    public z0_2(int a) {
        this.a = a;
    }
}
