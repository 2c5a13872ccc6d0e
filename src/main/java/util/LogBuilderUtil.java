package util;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Log helper of the host listeners: appends the flag to the text and writes one debug line.
 */
public final class LogBuilderUtil {
    private LogBuilderUtil() {
    }

    public static void appendAndLog(StringBuilder text, boolean value, LorvevelLogger logger, String tag) {
        logger.d(tag, text.append(value).toString());
    }
}
