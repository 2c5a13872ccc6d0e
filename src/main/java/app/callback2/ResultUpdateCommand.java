/*
 * Serves two roles, depending on what the constructor received. As an event it needs a
 * BluetoothDevice owner and a String payload, which dispatch and invoke pass with the flag to
 * onFlagName. As a response task it needs a device control owner and a FlowRequest payload, and
 * execute refreshes the control's gesture settings and reports success. Calling a method with the
 * other role's objects throws ClassCastException.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.lorvevel.control.BisResultListener;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FlowRequest;
import app.bluetooth.dispatch.Invocation;
import app.keymap.BaseRequest;
import app.keymap.ResponseTask;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import gesture.GestureEntry;
import helper.LogHelper;

import java.util.ArrayList;

public final class ResultUpdateCommand implements BtEventDispatcher, Invocation, ResponseTask {
    public final boolean flag;
    public final Object owner;
    public final Object payload;

    public ResultUpdateCommand(Object owner, boolean flag, Object payload) {
        this.owner = owner;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onFlagName((BluetoothDevice) this.owner, this.flag, (String) this.payload);
    }

    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onFlagName((BluetoothDevice) this.owner, this.flag, (String) this.payload);
    }

    @Override
    public void execute(BaseRequest baseRequest) {
        DeviceControlImpl control = (DeviceControlImpl) this.owner;
        FlowRequest request = (FlowRequest) this.payload;
        LorvevelLogger lorvevelLogger = control.logger;
        ArrayList settings = control.gestureSettings;
        // With the flag false, execute does nothing: no copy, no listener call and no log.
        if (this.flag) {
            try {
                // The list is cleared before copying, so if an entry is not a GestureEntry the
                // cast throws midway and the settings keep only the entries before it.
                settings.clear();
                for (int i = 0; i < control.nvPayload.size(); i++) {
                    settings.add((GestureEntry) control.nvPayload.get(i));
                }
                LorvevelBaseMsg lorvevelGestureMsg = new LorvevelGestureMsg(control.toGestureSettings(control.nvPayload));
                lorvevelGestureMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
                LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
                BisResultListener bisResultListener = request.resultListener;
                // delivered stays true only when the request carries a listener; otherwise the
                // missing listener is logged at info level.
                boolean delivered = true;
                if (bisResultListener != null) {
                    bisResultListener.onResult(lorvevelStatusCode, lorvevelGestureMsg);
                } else {
                    delivered = false;
                }
                if (!delivered) {
                    lorvevelLogger.i(control.logTag, "ResultUpdate is null, it is old architecture flow.");
                }
            } catch (Exception e) {
                // Any exception inside the block, such as a failed cast or a listener that throws,
                // goes to the log helper with the control and the request, so it does not
                // propagate from here.
                LogHelper.t(lorvevelLogger, e, control, request);
            }
        }
    }
}
