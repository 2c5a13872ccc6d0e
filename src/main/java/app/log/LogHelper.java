package app.log;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Debug log helper of the Lorvevel link code: one line "prefix + size" under the tag, written by
 * logging.LogUtil.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logSize(String prefix, int size, LorvevelLogger logger, String tag) {
        logging.LogUtil.logValue(prefix, size, logger, tag);
    }
}
