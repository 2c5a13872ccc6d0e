/*
 * Runnable that delivers one flow result to a DeviceControlImpl and then to the flow's own
 * listener, on whatever thread runs it. kind decides which callback pair is used. A kind of 0
 * chooses read or changed from the flow's type, 1 always uses notifyRead and onRead, and any other
 * value uses notifyChanged and onChanged. In every path the owner is told first, the step is
 * logged with the flow type, and the flow's listener is called only when it is non-null.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

public final class StateUpdateTask implements Runnable {
    /**
     * 0 routes by FlowType, 1 forces read delivery and any other value forces changed delivery.
     * The four-argument constructor fixes it at 0.
     */
    public final int kind;
    public final DeviceControlImpl owner;
    public final LorvevelStatusCode statusCode;
    public final LorvevelBaseMsg message;
    public final FlowRequest flow;

    /**
     * The argument order differs from the four-argument constructor: the status code comes before
     * the flow, and kind comes last.
     */
    public StateUpdateTask(DeviceControlImpl deviceControlImpl, LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg, FlowRequest flowRequest, int i) {
        this.kind = i;
        this.owner = deviceControlImpl;
        this.statusCode = lorvevelStatusCode;
        this.message = lorvevelBaseMsg;
        this.flow = flowRequest;
    }

    /**
     * Always kind 0, so the path follows the flow's type.
     */
    public StateUpdateTask(DeviceControlImpl deviceControlImpl, FlowRequest flowRequest, LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
        this.kind = 0;
        this.owner = deviceControlImpl;
        this.flow = flowRequest;
        this.statusCode = lorvevelStatusCode;
        this.message = msg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceControlImpl deviceControlImpl = this.owner;
                FlowRequest flowRequest = this.flow;
                LorvevelStatusCode lorvevelStatusCode = this.statusCode;
                LorvevelBaseMsg lorvevelBaseMsg = this.message;
                // Only this branch catches exceptions, so a null flow, a null type or a throwing
                // callback is logged and dropped. In the other kinds a null flow or a throwing
                // callback propagates to whatever runs the task.
                try {
                    // Cases are FlowType ordinals.
                    switch (flowRequest.type.ordinal()) {
                        // Inserting, removing or reordering FlowType constants shifts these
                        // numbers and reroutes results. Example: ordinal 5 takes the read path, 6
                        // the changed path, and 9 appears in neither group, so it delivers
                        // nothing.
                        case 5:
                        case 7:
                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        case 19:
                        case 24:
                        case 25:
                        case 27:
                        case 28:
                        case 29:
                        case 33:
                        case 35:
                        case 37:
                        case 38:
                        case 39:
                        case 42:
                        case 44:
                        case 46:
                        case 48:
                        case 54:
                        case 62:
                        case 63:
                        case 60:
                        case 65:
                        case 66:
                        case 68:
                        case 69:
                        case 72:
                        case 74:
                        case 71:
                        case 76:
                        case 141:
                        case 173:
                        case 77:
                            // Read path: the owner is notified before the flow's listener, and the
                            // log line comes after the owner's callback.
                            deviceControlImpl.notifyRead(lorvevelStatusCode, lorvevelBaseMsg);
                            deviceControlImpl.logger.d(deviceControlImpl.logTag, "state = updateOnRead: " + flowRequest.type);
                            LorvevelDeviceListener lorvevelDeviceListener = flowRequest.listener;
                            if (lorvevelDeviceListener != null) {
                                lorvevelDeviceListener.onRead(lorvevelStatusCode, lorvevelBaseMsg);
                                return;
                            }
                            return;
                        case 6:
                        case 8:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                        case 21:
                        case 26:
                        case 34:
                        case 36:
                        case 40:
                        case 43:
                        case 45:
                        case 47:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 64:
                        case 61:
                        case 67:
                        case 70:
                        case 73:
                        case 75:
                        case 172:
                        case 174:
                        case 175:
                        case 78:
                            // Changed path, with the same order as the read path.
                            deviceControlImpl.notifyChanged(lorvevelStatusCode, lorvevelBaseMsg);
                            deviceControlImpl.logger.d(deviceControlImpl.logTag, "state = updateOnChanged: " + flowRequest.type);
                            LorvevelDeviceListener lorvevelDeviceListener2 = flowRequest.listener;
                            if (lorvevelDeviceListener2 != null) {
                                lorvevelDeviceListener2.onChanged(lorvevelStatusCode, lorvevelBaseMsg);
                                return;
                            }
                            return;
                        // Types outside both groups get no callback at all, not even the owner's.
                        default:
                            return;
                    }
                } catch (Exception e) {
                    deviceControlImpl.logger.e(e);
                    return;
                }
            case 1:
                DeviceControlImpl deviceControlImpl2 = this.owner;
                LorvevelStatusCode lorvevelStatusCode2 = this.statusCode;
                LorvevelBaseMsg lorvevelBaseMsg2 = this.message;
                // Forced read delivery, whatever the flow's type.
                deviceControlImpl2.notifyRead(lorvevelStatusCode2, lorvevelBaseMsg2);
                LorvevelLogger logger2 = deviceControlImpl2.logger;
                logger2.d(deviceControlImpl2.logTag, "state = updateOnRead: " + this.flow.type);
                LorvevelDeviceListener lorvevelDeviceListener3 = this.flow.listener;
                if (lorvevelDeviceListener3 != null) {
                    lorvevelDeviceListener3.onRead(lorvevelStatusCode2, lorvevelBaseMsg2);
                    return;
                }
                return;
            default:
                // Any kind other than 0 or 1 forces changed delivery, whatever the flow's type.
                DeviceControlImpl deviceControlImpl3 = this.owner;
                LorvevelStatusCode lorvevelStatusCode3 = this.statusCode;
                LorvevelBaseMsg lorvevelBaseMsg3 = this.message;
                deviceControlImpl3.notifyChanged(lorvevelStatusCode3, lorvevelBaseMsg3);
                LorvevelLogger logger3 = deviceControlImpl3.logger;
                logger3.d(deviceControlImpl3.logTag, "state = updateOnChanged: " + this.flow.type);
                LorvevelDeviceListener lorvevelDeviceListener4 = this.flow.listener;
                if (lorvevelDeviceListener4 != null) {
                    lorvevelDeviceListener4.onChanged(lorvevelStatusCode3, lorvevelBaseMsg3);
                    return;
                }
                return;
        }
    }
}
