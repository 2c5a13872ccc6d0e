/*
 * Binds an observer to an owner's lifecycle. It is active only while the owner's state is at least
 * STARTED. On each event it either calls the live data's i with the observer once the owner is
 * DESTROYED, or refreshes its active flag.
 */
package androidx.lifecycle;

public final class z extends a0 implements s_2 {
    public final u_2 e;
    public final b0_2 f;

    public z(b0_2 liveData, u_2 e, c0_2 observer) {
        super(liveData, observer);
        this.f = liveData;
        this.e = e;
    }

    @Override
    public final void a(u_2 source, n_2 event) {
        u_2 owner = this.e;
        o_2 state = owner.h().c;
        if (state == o_2.DESTROYED) {
            this.f.i(this.a);
        } else {
            o_2 previousState = null;
            o_2 currentState = state;
            // Repeats because b() can run callbacks that move the owner's state again; it stops
            // once two consecutive reads of the state agree.
            do {
                boolean isActive = this.e();
                this.b(isActive);
                previousState = currentState;
                currentState = owner.h().c;
            } while (previousState != currentState);
        }
    }

    @Override
    public final void c() {
        // Calls the owner's lifecycle b with this binding.
        this.e.h().b(this);
    }

    @Override
    public final boolean e() {
        return this.e.h().c.isAtLeast(o_2.STARTED);
    }

    @Override
    public final boolean d(u_2 owner) {
        // Identity comparison: only the exact owner instance matches.
        return this.e == owner;
    }
}
