package r0;

import android.os.Handler;
import android.os.Looper;

/**
 * Handlers whose messages are not held back by the looper's sync barriers.
 */
public final class b_2 {
    private b_2() {
    }

    public static Handler a(Looper looper) {
        return Handler.createAsync(looper);
    }
}
