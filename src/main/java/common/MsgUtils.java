package common;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * Log and message helpers of the MMI notifications.
 */
public final class MsgUtils {
    private MsgUtils() {
    }

    public static void appendAndLog(StringBuilder text, int value, LorvevelLogger logger, String tag) {
        logger.d(tag, text.append(value).toString());
    }

    /** Gives the message its id and content. */
    public static void setMessage(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        msg.setMessageId(id);
        msg.setMsgContent(content);
    }
}
