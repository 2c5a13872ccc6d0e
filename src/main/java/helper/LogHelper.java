/*
 * Gives the device controls many method names that lead into a few routines. The boolean and int
 * log methods all reach LogUtil.logAppended, and the byte and role ones get there after widening
 * to int. Every message-setting name reaches unnamed.LogHelper.fillMessage through setMessage. The
 * class keeps no state, so its methods need no call order.
 */
package helper;

import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FlowRequest;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import logging.LogUtil;

/**
 * Log and message helpers of the device controls: each log method appends its value to the
 * builder it is given and writes one debug line under the tag, through logging.LogUtil; the
 * string and message helpers that unnamed.LogHelper also has hand on to it.
 */
public final class LogHelper {
    /**
     * Static helpers only; nothing creates an instance.
     */
    private LogHelper() {
    }

    public static void logBoolean(StringBuilder text, boolean value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(text, value, logger, tag);
    }

    /**
     * Alias of logBoolean, as are the three below; each writes the same single debug line.
     */
    public static void logAppendedBoolean(StringBuilder text, boolean value, LorvevelLogger logger, String tag) {
        logBoolean(text, value, logger, tag);
    }

    public static void logFlagDetail(StringBuilder text, boolean value, LorvevelLogger logger, String tag) {
        logBoolean(text, value, logger, tag);
    }

    public static void logVariable(StringBuilder text, boolean value, LorvevelLogger logger, String tag) {
        logBoolean(text, value, logger, tag);
    }

    public static void appendAndLog(StringBuilder text, boolean value, LorvevelLogger logger, String tag) {
        logBoolean(text, value, logger, tag);
    }

    public static void logInt(StringBuilder text, int value, LorvevelLogger logger, String tag) {
        LogUtil.logAppended(text, value, logger, tag);
    }

    /**
     * Alias of logInt; the byte methods below also end here.
     */
    public static void logAppendedInt(StringBuilder text, int value, LorvevelLogger logger, String tag) {
        logInt(text, value, logger, tag);
    }

    /**
     * The byte widens to int with its sign, so 0xFF is logged as -1, not 255; the same holds for
     * every byte and role method below.
     */
    public static void logByteDetail(StringBuilder text, byte value, LorvevelLogger logger, String tag) {
        logInt(text, value, logger, tag);
    }

    public static void logByte(byte value, StringBuilder text, LorvevelLogger logger, String tag) {
        logInt(text, value, logger, tag);
    }

    /**
     * Byte overload of appendAndLog, told apart from the boolean one by the value coming before
     * the builder.
     */
    public static void appendAndLog(byte value, StringBuilder text, LorvevelLogger logger, String tag) {
        logInt(text, value, logger, tag);
    }

    public static void logRole(byte role, StringBuilder text, LorvevelLogger logger, String tag) {
        logInt(text, role, logger, tag);
    }

    public static void logShareMode(byte mode, StringBuilder text, LorvevelLogger logger, String tag) {
        logInt(text, mode, logger, tag);
    }

    public static String concat(String prefix, String text) {
        return unnamed.LogHelper.concat(prefix, text);
    }

    public static String describePair(byte first, byte second, String firstLabel, String secondLabel) {
        return unnamed.LogHelper.formatPair(first, second, firstLabel, secondLabel);
    }

    /**
     * Joins locally with no delegate: formatInvalid(3, "bad ") gives "bad 3", with the prefix
     * first even though it is the second argument.
     */
    public static String formatInvalid(int value, String prefix) {
        return prefix + value;
    }

    /**
     * newBuilder("id", "[") returns a builder already holding "id[".
     */
    public static StringBuilder newBuilder(String text, String open) {
        return new StringBuilder(text).append(open);
    }

    public static String appendAndBuild(StringBuilder text, int value, String close) {
        return unnamed.LogHelper.appendAndBuild(text, value, close);
    }

    /** Gives the message its id and content. */
    public static void setMessage(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        unnamed.LogHelper.fillMessage(msg, id, content);
    }

    /**
     * Alias of setMessage, as are the two below; the arguments pass on unchanged.
     */
    public static void fillMessage(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        setMessage(msg, id, content);
    }

    public static void setByteContent(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        setMessage(msg, id, content);
    }

    public static void setIdAndContent(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        setMessage(msg, id, content);
    }

    /**
     * Logs the exception of a request's answer handling and fails the request with its message.
     */
    public static void t(LorvevelLogger logger, Exception e, DeviceControlImpl control, FlowRequest request) {
        logger.e(e);
        // String.valueOf turns a null message into the text "null", so the request always gets a
        // non-null failure text.
        control.failFlowWithText(request, String.valueOf(e.getMessage()));
    }
}
