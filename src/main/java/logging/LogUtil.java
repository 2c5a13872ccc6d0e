package logging;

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

    public static void logByte(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logNumber(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logInt(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logStatus(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logRaceType(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void debugValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logMessageInt(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logValue(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logMessage(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logError(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logConcat(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void log(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void debug(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static StringBuilder logPair(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static StringBuilder logThenBuilder(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static StringBuilder logAndBuild(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static StringBuilder formatMessage(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static void logBytes(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static void logAddress(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static void logWithHex(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static void appendHexAndLog(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix.append(ByteUtils.toHexString(separator, data)).toString());
    }

    public static void logJoined(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void debugConcat(LorvevelLogger logger, String prefix, Object value, String tag) {
        logger.d(tag, prefix + value);
    }

    public static StringBuilder logFunction(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static StringBuilder beginLog(LorvevelLogger logger, String tag, String message, String prefix) {
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static void log(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }
}
