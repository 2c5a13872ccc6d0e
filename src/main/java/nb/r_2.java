package nb;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A state holder whose slot is read and compare-and-set through e; a null value is kept as the
 * ob.h_2.a marker.
 */
public final class r_2 {
    public static final AtomicReferenceFieldUpdater<r_2, Object> e =
            AtomicReferenceFieldUpdater.newUpdater(r_2.class, Object.class, "state");

    private volatile Object state;

    public r_2(Object initial) {
        state = initial == null ? ob.h_2.a : initial;
    }

    public boolean a(Object expect, Object update) {
        return e.compareAndSet(this, expect, update);
    }
}
