package app.log;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Debug log helper of the Lorvevel link code: the given text followed by the count, under the tag.
 * The lines are written by logging.LogUtil.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void logCount(StringBuilder prefix, int count, LorvevelLogger logger, String tag) {
        logging.LogUtil.logAppended(prefix, count, logger, tag);
    }

    /** Logs the message and hands back a builder started with prefix, for the caller to finish. */
    public static StringBuilder createPacketMessage(LorvevelLogger logger, String tag, String message, String prefix) {
        return logging.LogUtil.logPair(logger, tag, message, prefix);
    }

    public static void logPacket(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logging.LogUtil.logBytes(data, separator, prefix, logger, tag);
    }
}
