package unnamed;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * Fills a message: its id and its content.
 */
public final class MessageHelper {
    private MessageHelper() {
    }

    public static void setContent(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        msg.setMessageId(id);
        msg.setMsgContent(content);
    }
}
