package f9;

import com.jieli.bluetooth.utils.JL_Log;

/**
 * Logs a step of an operation: tag, the operation and the message.
 */
public final class c_2 {
    private c_2() {
    }

    public static void e(String tag, String operation, String message) {
        JL_Log.i(tag, operation + " : " + message);
    }
}
