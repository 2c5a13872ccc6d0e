package m0;

/**
 * A state that any new state replaces.
 */
public class s0_2 extends z0_2 {
    public s0_2(int a) {
        super(a);
    }
}
