/*
 * Every helper either writes one debug line through the logger or logs a message and returns a new
 * builder. Value helpers log prefix plus value. Builder helpers append to the caller's
 * StringBuilder before logging it. Byte helpers append the data's hex text first. Almost all named
 * variants only hand on to logValue, logPair or logBytes, so they differ in argument order and
 * nothing else.
 */
package logging;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

/**
 * Static log helpers: each writes one debug line "prefix + value" under the tag, or logs a
 * message and hands back a builder that the caller finishes. The log helpers under other names
 * (log.LogUtil, util.LogUtil, app.log, helper and unnamed LogHelper) hand on to these.
 */
public class LogUtil {

    /**
     * Protected rather than private so that log.LogUtil can extend this class; that subclass's own
     * constructor is private.
     */
    protected LogUtil() {
    }

    /**
     * Concatenation converts the value with String.valueOf, so a null value prints as "null"; for
     * example, prefix "rssi=" with value -60 logs "rssi=-60". A null logger throws
     * NullPointerException.
     */
    public static void logValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    /** Appends the value to the builder and writes the builder's text. */
    public static void logAppended(StringBuilder prefix, Object value, LorvevelLogger logger, String tag) {
        // The caller's builder is changed in place, so passing the same builder twice logs the
        // first value again with the second.
        logger.d(tag, prefix.append(value).toString());
    }

    public static StringBuilder logPair(LorvevelLogger logger, String tag, String message, String prefix) {
        // Only the message is logged now; the prefix is not logged but returned in a fresh
        // builder, for the caller to finish and log later.
        logger.d(tag, message);
        return new StringBuilder(prefix);
    }

    public static void logBytes(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        // The data becomes text through ByteUtils.toHexString(separator, data) and is then
        // appended to the prefix builder exactly as in logAppended.
        logAppended(prefix, ByteUtils.toHexString(separator, data), logger, tag);
    }

    /**
     * From here through debugConcat, each helper only calls logValue, so the name never changes
     * the level or the format.
     */
    public static void logByte(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logNumber(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logInt(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logStatus(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logRaceType(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void debugValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logMessageInt(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void log(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /**
     * Overload of logValue taking the logger first; Java picks between the two by argument types,
     * and this one just reorders and calls the other.
     */
    public static void logValue(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logMessage(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logError(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logConcat(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void log(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void debug(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logJoined(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void debugConcat(LorvevelLogger logger, String prefix, Object value, String tag) {
        logValue(prefix, value, logger, tag);
    }

    /**
     * These five are logPair under other names: each logs the message and returns a new builder
     * holding the prefix.
     */
    public static StringBuilder logThenBuilder(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static StringBuilder logAndBuild(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static StringBuilder formatMessage(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static StringBuilder logFunction(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    public static StringBuilder beginLog(LorvevelLogger logger, String tag, String message, String prefix) {
        return logPair(logger, tag, message, prefix);
    }

    /**
     * The last three are logBytes under other names, so every kind of data is formatted the same
     * way.
     */
    public static void logAddress(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logBytes(data, separator, prefix, logger, tag);
    }

    public static void logWithHex(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logBytes(data, separator, prefix, logger, tag);
    }

    public static void appendHexAndLog(byte[] data, String separator, StringBuilder prefix, LorvevelLogger logger, String tag) {
        logBytes(data, separator, prefix, logger, tag);
    }
}
