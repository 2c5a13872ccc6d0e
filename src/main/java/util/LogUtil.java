package util;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

/**
 * Static log helpers: each writes one debug line "prefix + value" under the tag, or logs a
 * message and hands back a builder that the caller finishes.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void logValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void debugValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logWithValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static StringBuilder logAndStartBuilder(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static void logBytes(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static void appendHex(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static String appendAndBuild(StringBuilder sb, String label, String suffix) {
        return sb.append(label).append(suffix).toString();
    }
}
