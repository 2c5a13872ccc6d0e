package m0;

/**
 * A state that is kept against any new state.
 */
public class q0_2 extends z0_2 {
    public q0_2(int a) {
        super(a);
    }
}
