package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ObserverWrapperTest {

    /** Counts the transitions of the active-observer count to and from zero. */
    static final class CountingLiveData extends b0_2<Object> {
        int activated;
        int deactivated;

        @Override
        public void f() {
            activated++;
        }

        @Override
        public void g() {
            deactivated++;
        }
    }

    /** Only real flips of an observer's flag move the count; the first and last active observer are reported. */
    @Test
    public void activeCountReportsOnlyTransitionsThroughZero() {
        CountingLiveData data = new CountingLiveData();
        List<Object> seen = new ArrayList<>();
        y_2 first = new y_2(data, seen::add);
        y_2 second = new y_2(data, seen::add);

        first.b(true);
        first.b(true);
        second.b(true);
        assertEquals(2, data.c);
        assertEquals(1, data.activated);

        first.b(false);
        second.b(false);
        assertEquals(0, data.c);
        assertEquals(1, data.deactivated);
        assertFalse(data.d);
    }

    /** A bound observer is active from STARTED on, and a destroyed owner removes it. */
    @Test
    public void boundObserverFollowsOwnerState() {
        w registry = new w();
        u_2 owner = () -> registry;
        CountingLiveData data = new CountingLiveData();
        List<Object> seen = new ArrayList<>();
        c0_2 observer = seen::add;
        z bound = new z(data, owner, observer);
        data.e.put(observer, bound);

        registry.c = o_2.STARTED;
        bound.a(owner, n_2.ON_START);
        assertTrue(bound.b);
        data.h("v");
        assertEquals(1, seen.size());

        registry.c = o_2.DESTROYED;
        bound.a(owner, n_2.ON_DESTROY);
        assertFalse(data.e.containsKey(observer));
        assertFalse(bound.b);
    }
}
