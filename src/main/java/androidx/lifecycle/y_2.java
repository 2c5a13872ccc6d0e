/*
 * Observer binding whose e() always returns true, so it counts as active.
 */
package androidx.lifecycle;

public final class y_2 extends a0 {
    public y_2(b0_2 liveData, c0_2 observer) {
        super(liveData, observer);
    }

    @Override
    public final boolean e() {
        return true;
    }
}
