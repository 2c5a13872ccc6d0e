/*
 * Adds static helpers on top of logging.LogUtil under other names. Most of them reorder their
 * arguments and call an inherited helper. buildPacketMessage instead builds text itself and logs
 * nothing.
 */
package log;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

/**
 * The log helpers of logging.LogUtil under the names that this package's callers use; the ones
 * that class lacks hand on to it.
 */
public final class LogUtil extends logging.LogUtil {

    private LogUtil() {
    }

    public static void logCount(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logWithValue(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static StringBuilder buildLog(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static StringBuilder logAndAppend(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static void logPacket(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logBytes(data, separator, prefix, logger, tag);
    }

    /**
     * Appends first, second and the data as text from ByteUtils.toHexString(separator, data) to
     * the caller's builder and returns the whole text. The builder keeps that text afterwards, so
     * reusing it repeats the content.
     */
    public static String buildPacketMessage(StringBuilder sb, String first, String second, byte[] data, String separator) {
        return sb.append(first).append(second).append(ByteUtils.toHexString(separator, data)).toString();
    }

    public static String appendBytes(StringBuilder sb, String first, String second, byte[] data, String separator) {
        return buildPacketMessage(sb, first, second, data, separator);
    }
}
