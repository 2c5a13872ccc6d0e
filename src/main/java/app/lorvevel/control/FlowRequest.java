package app.lorvevel.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

/**
 * One queued SDK request: its type, the message id its result carries, its parameters and the
 * listener that gets the result. A request may carry its own action, which the control runs
 * instead of its switch, and its own result listener. partnerExisting is the partner state copied
 * when the request starts.
 */
public class FlowRequest {
    public final FlowType type;
    public final LorvevelMessageID messageId;
    public final HashMap<String, Object> params;
    public final transient LorvevelDeviceListener listener;
    public boolean partnerExisting;
    public transient BisAction execution;
    public transient BisResultListener resultListener;

    public FlowRequest(FlowType type, LorvevelMessageID messageId, LorvevelDeviceListener listener) {
        this(type, messageId, new HashMap<>(), listener);
    }

    public FlowRequest(FlowType type, LorvevelMessageID messageId, HashMap<String, Object> params,
            LorvevelDeviceListener listener) {
        this.type = type;
        this.messageId = messageId;
        this.params = params;
        this.listener = listener;
    }
}
