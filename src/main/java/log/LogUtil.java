package log;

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

    public static void logNumber(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logStatus(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logCount(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logWithValue(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void log(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logMessage(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static StringBuilder buildLog(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static StringBuilder logAndAppend(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static void logBytes(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static void logPacket(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static String buildPacketMessage(StringBuilder sb, String first, String second, byte[] data, String separator) {
        return sb.append(first).append(second).append(ByteUtils.toHexString(separator, data)).toString();
    }

    public static String appendBytes(StringBuilder sb, String first, String second, byte[] data, String separator) {
        return sb.append(first).append(second).append(ByteUtils.toHexString(separator, data)).toString();
    }
}
