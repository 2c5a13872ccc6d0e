package unnamed;

import com.jieli.bluetooth.utils.JL_Log;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.Locale;

import logging.LogUtil;
import webview.PigeonError;

/**
 * Shared string helpers of the log and toString code: each log helper writes prefix + value to
 * the logger at debug level, through logging.LogUtil.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /** Appends the value and the closing character and returns the text. */
    public static String appendAndClose(StringBuilder sb, int value, char end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }

    /** Appends the value and the closing text and returns the text. */
    public static String appendAndBuild(StringBuilder sb, int value, String close) {
        return sb.append(value).append(close).toString();
    }

    public static void appendAndLog(StringBuilder prefix, int value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, value, logger, tag);
    }

    public static void appendByteAndLog(byte value, StringBuilder prefix, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, String.format(Locale.ROOT, "%02X", value & 0xFF), logger, tag);
    }

    public static StringBuilder buildMessage(int id, String before, String after) {
        return new StringBuilder(before).append(id).append(after);
    }

    public static void logWithByte(byte value, StringBuilder prefix, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, value, logger, tag);
    }

    public static void logWithByte(StringBuilder prefix, byte value, LorvevelLogger logger, String tag) {
        logWithByte(value, prefix, logger, tag);
    }

    public static void logWithBoolean(StringBuilder prefix, boolean value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, value, logger, tag);
    }

    public static String formatPair(int first, int second, String before, String between) {
        return before + first + between + second;
    }

    public static String tagWithSuffix(String prefix, String suffix) {
        return prefix + suffix;
    }

    public static void fillMessage(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        msg.setMessageId(id);
        msg.setMsgContent(content);
    }

    public static void appendAndLog(StringBuilder prefix, Object value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, value, logger, tag);
    }

    public static void logInt(StringBuilder prefix, int value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, value, logger, tag);
    }

    public static void logBool(StringBuilder prefix, boolean value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, value, logger, tag);
    }

    public static void logBoolean(StringBuilder prefix, boolean value, LorvevelLogger logger, String tag) {
        logBool(prefix, value, logger, tag);
    }

    public static void logByte(byte value, StringBuilder prefix, LorvevelLogger logger, String tag) {
        appendByteAndLog(value, prefix, logger, tag);
    }

    public static void logCounter(StringBuilder prefix, int value, LorvevelLogger logger, String tag) {
        logInt(prefix, value, logger, tag);
    }

    public static void logStatus(byte status, StringBuilder prefix, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(prefix, status, logger, tag);
    }

    public static StringBuilder logWithSuffix(int value, String prefix, String suffix) {
        return buildMessage(value, prefix, suffix);
    }

    public static void logBoolean(String prefix, String tag, boolean value) {
        JL_Log.d(tag, prefix + value);
    }

    public static StringBuilder newBuilder(int value, String before, String after) {
        return buildMessage(value, before, after);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** The error a webview callback reports when its client is unknown to the instance manager. */
    public static PigeonError reportError(String code, String message, Object details) {
        return new PigeonError(code, message, details);
    }

    /** The error of an item of a type its list no longer holds: the next item's class. */
    public static ClassCastException castError(java.util.Iterator iterator) {
        Object item = iterator.next();
        return new ClassCastException(item == null ? "null" : item.getClass().getName());
    }

    /** Fails on a null item, as a cast of it would. */
    public static void checkCast(Object item) {
        if (item == null) {
            throw new NullPointerException();
        }
    }
}
