package s;

/**
 * Sets a future's value in one step: g replaces the value only while it is still expect, and
 * tells whether it did.
 */
public final class a_2 {
    public boolean g(i future, Object expect, Object update) {
        synchronized (future) {
            if (future.a != expect) {
                return false;
            }
            future.a = update;
            return true;
        }
    }
}
