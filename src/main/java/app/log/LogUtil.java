package app.log;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Debug log helper of the Lorvevel link code: the given text followed by the count, under the tag.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void logCount(StringBuilder prefix, int count, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(count).toString());
    }
}
