package util;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * The log helpers of logging.LogUtil under the names that this package's callers use; the ones
 * that class lacks hand on to it.
 */
public final class LogUtil extends logging.LogUtil {

    private LogUtil() {
    }

    public static void logWithValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static StringBuilder logAndStartBuilder(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static void appendHex(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logBytes(data, separator, prefix, logger, tag);
    }

    public static String appendAndBuild(StringBuilder sb, String label, String suffix) {
        return sb.append(label).append(suffix).toString();
    }
}
