package app.log;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

/**
 * Debug log helper of the Lorvevel link code: the given text followed by the count, under the tag.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void logCount(StringBuilder prefix, int count, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(count).toString());
    }

    /** Logs the message and hands back a builder started with prefix, for the caller to finish. */
    public static StringBuilder createPacketMessage(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static void logPacket(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }
}
