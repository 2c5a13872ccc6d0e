package debug;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Debug lines of the PEQ stages, written through the SDK logger.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        LorvevelLogger.getInstance().d(tag, msg);
    }
}
