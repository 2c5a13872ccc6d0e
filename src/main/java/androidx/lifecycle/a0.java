/*
 * Tracks whether one observer is active and keeps its owner's shared count of active observers in
 * step. When the flag flips, the count moves by one. Unless the owner is already mid-pass, it
 * calls f() when the count leaves zero and g() when it returns to zero. Subclasses decide activity
 * through e().
 */
package androidx.lifecycle;

public abstract class a0 {
    public final b0_2 d;
    public final c0_2 a;
    public int c;
    public boolean b;

    public a0(b0_2 d, c0_2 a) {
        this.d = d;
        this.c = -1;
        this.a = a;
    }

    public void c() {
    }

    public boolean d(u_2 owner) {
        return false;
    }

    public abstract boolean e();

    public final void b(boolean newActive) {
        // Same-value calls do nothing, so the count is never skewed twice.
        if (newActive != this.b) {
            this.b = newActive;
            int change = this.b ? 1 : -1;
            b0_2 liveData = this.d;
            int previousCount = liveData.c;
            liveData.c = previousCount + change;
            // The owner's d flag stops re-entry: a change made inside f() or g() is caught by this
            // loop's re-check instead. Example: count 0 to 1 calls f().
            if (!liveData.d) {
                liveData.d = true;
                try {
                    // Re-check until the count settles, reporting transitions from and to zero.
                    int currentCount;
                    while ((currentCount = liveData.c) != previousCount) {
                        boolean becameActive = previousCount == 0 && currentCount > 0;
                        boolean becameInactive = previousCount > 0 && currentCount == 0;
                        if (becameActive) {
                            liveData.f();
                        } else if (becameInactive) {
                            liveData.g();
                        }
                        previousCount = currentCount;
                    }
                } finally {
                    // Cleared in finally so an exception from f() or g() cannot leave the guard
                    // stuck.
                    liveData.d = false;
                }
            }

            if (this.b) {
                // Only a newly active observer is handed to the owner's c().
                liveData.c(this);
            }
        }
    }
}
