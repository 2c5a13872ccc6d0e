package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * The result hook a request carries; the control reports through it instead of the listener.
 */
public interface BisResultListener {
    void onResult(LorvevelStatusCode code, LorvevelBaseMsg msg);
}
