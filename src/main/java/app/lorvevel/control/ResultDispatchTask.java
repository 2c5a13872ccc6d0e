package app.lorvevel.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Delivers one AB1568 result on its own thread: the control's global listeners first, then the
 * flow's listener; kind 1 as a read, kind 2 as a change.
 */
public final class ResultDispatchTask implements Runnable {
    public final Ab1568DeviceControl control;
    public final LorvevelStatusCode code;
    public final LorvevelBaseMsg msg;
    public final FlowRequest flow;
    public final int kind;

    public ResultDispatchTask(Ab1568DeviceControl control, LorvevelStatusCode code, LorvevelBaseMsg msg, FlowRequest flow, int kind) {
        this.control = control;
        this.code = code;
        this.msg = msg;
        this.flow = flow;
        this.kind = kind;
    }

    @Override
    public void run() {
        LorvevelDeviceListener listener = flow.listener;
        if (kind == 2) {
            control.notifyChanged(code, msg);
            if (listener != null) {
                listener.onChanged(code, msg);
            }
        } else {
            control.notifyRead(code, msg);
            if (listener != null) {
                listener.onRead(code, msg);
            }
        }
    }
}
