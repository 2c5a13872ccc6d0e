package f9;

import com.jieli.bluetooth.utils.JL_Log;

/**
 * Logs a step of an operation (tag, the operation and the message), or a message at an
 * android.util.Log level (b).
 */
public final class c_2 {
    private c_2() {
    }

    public static void e(String tag, String operation, String message) {
        JL_Log.i(tag, operation + " : " + message);
    }

    public static void b(int level, String tag, String message) {
        android.util.Log.println(level, tag, message);
    }
}
