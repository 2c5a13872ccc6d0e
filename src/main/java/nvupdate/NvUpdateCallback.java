package nvupdate;

import app.keymap.BaseRequest;
import app.keymap.ResponseTask;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FlowRequest;

/**
 * Runs when one side has taken a gesture NV key write: logs it against the flow that asked for
 * the write. The flow's result comes from the reload that follows the writes.
 */
public final class NvUpdateCallback implements ResponseTask {
    public final DeviceControlImpl control;
    public final FlowRequest parent;

    public NvUpdateCallback(DeviceControlImpl control, FlowRequest parent) {
        this.control = control;
        this.parent = parent;
    }

    @Override
    public void execute(BaseRequest request) {
        control.logger.d(control.logTag, "state = NV key written for " + parent.type + ": " + request.name + " " + request.role);
    }
}
