package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Delivers the AB1568 result of the running flow on its own thread: a GET_ flow's result as a
 * read, any other flow's as a change (ResultDispatchTask kinds 1 and 2).
 */
public final class ResultDispatcher implements Runnable {
    public final Ab1568DeviceControl control;
    public final FlowRequest flow;
    public final LorvevelStatusCode code;
    public final LorvevelBaseMsg msg;

    public ResultDispatcher(Ab1568DeviceControl control, FlowRequest flow, LorvevelStatusCode code, LorvevelBaseMsg msg) {
        this.control = control;
        this.flow = flow;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        new ResultDispatchTask(control, code, msg, flow, flow.type.name().startsWith("GET_") ? 1 : 2).run();
    }
}
