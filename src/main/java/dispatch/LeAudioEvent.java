/*
 * One class covering three roles over the same three Object slots. As a LeAudioCommand it replays
 * received data: session is read as the device, device as the service UUID and payload as the
 * bytes. As a ResponseTask (execute) and a BisTask (runTask) the slots instead hold a device
 * control, a FlowRequest and a result, and the flow is completed with error code 0. kind picks the
 * result type, but execute and runTask number it differently.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;

import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;

import java.util.UUID;

import app.lorvevel.control.Ab1568DeviceControl;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FlowRequest;
import app.bluetooth.callback.LeAudioCallback;
import app.bis.BisCommand;
import app.bis.BisTask;
import app.keymap.BaseRequest;
import app.keymap.ResponseTask;
import helper.LogHelper;

public final class LeAudioEvent implements LeAudioCommand, BisTask, ResponseTask {

    /**
     * Read by execute (4, 5, other) and by runTask (1, 2, other). dispatchTo ignores it.
     */
    public final int kind;
    /**
     * The device control for the task roles, or the BluetoothDevice for dispatchTo.
     */
    public final Object session;
    /**
     * The FlowRequest for the task roles, or the service UUID for dispatchTo.
     */
    public final Object device;
    /**
     * A broadcast source, a subgroup or raw bytes depending on kind, or the received bytes for
     * dispatchTo.
     */
    public final Object payload;

    public LeAudioEvent(Object session, Object device, Object payload, int kind) {
        this.kind = kind;
        this.session = session;
        this.device = device;
        this.payload = payload;
    }

    @Override
    public void execute(BaseRequest request) {
        // Kind 4 completes with a broadcast source, 5 with a subgroup, and any other value with a
        // byte array, each on a DeviceControlImpl. The request argument is not used.
        switch (kind) {
            case 4:
                DeviceControlImpl control = (DeviceControlImpl) session;
                FlowRequest proto = (FlowRequest) device;
                LorvevelLeAudioBroadcastSource broadcastSource = (LorvevelLeAudioBroadcastSource) payload;
                try {
                    byte errorCode = 0;
                    control.completeFlow(proto, errorCode, broadcastSource);
                    return;
                } catch (Exception e) {
                    LogHelper.t(control.logger, e, control, proto);
                    return;
                }
            case 5:
                FlowRequest request2 = (FlowRequest) device;
                LorvevelLeAudioSubGroup audioSubGroup = (LorvevelLeAudioSubGroup) payload;
                control = (DeviceControlImpl) session;
                try {
                    byte errorCode = 0;
                    control.completeFlow(request2, errorCode, audioSubGroup);
                    return;
                } catch (Exception e) {
                    LogHelper.t(control.logger, e, control, request2);
                    return;
                }
            default:
                control = (DeviceControlImpl) session;
                byte[] bytes = (byte[]) payload;
                proto = (FlowRequest) device;
                try {
                    byte errorCode = 0;
                    control.completeFlow(proto, errorCode, bytes);
                    return;
                } catch (Exception e) {
                    LogHelper.t(control.logger, e, control, proto);
                    return;
                }
        }
    }

    @Override
    public void runTask(BisCommand command) {
        // Follows the same pattern as execute but on an Ab1568DeviceControl: 1 for bytes, 2 for a
        // subgroup, and any other value for a broadcast source. The command argument is not used.
        switch (kind) {
            case 1: {
                FlowRequest flowRequest2 = (FlowRequest) device;
                byte[] bytes = (byte[]) payload;
                Ab1568DeviceControl control22 = (Ab1568DeviceControl) session;
                try {
                    byte errorCode = 0;
                    control22.completeFlow(flowRequest2, errorCode, bytes);
                    return;
                } catch (Exception e) {
                    // The exception is passed to logger7.e, and then the flow is failed with its
                    // message, which getMessage can return as null.
                    control22.logger7.e(e);
                    control22.failFlowWithMessage(flowRequest2, e.getMessage());
                    return;
                }
            }
            case 2: {
                FlowRequest flowRequest3 = (FlowRequest) device;
                LorvevelLeAudioSubGroup audioSubGroup2 = (LorvevelLeAudioSubGroup) payload;
                Ab1568DeviceControl control33 = (Ab1568DeviceControl) session;
                try {
                    byte errorCode = 0;
                    control33.completeFlow(flowRequest3, errorCode, audioSubGroup2);
                    return;
                } catch (Exception e) {
                    control33.logger7.e(e);
                    control33.failFlowWithMessage(flowRequest3, e.getMessage());
                    return;
                }
            }
            default: {
                Ab1568DeviceControl control3 = (Ab1568DeviceControl) session;
                FlowRequest request3 = (FlowRequest) device;
                LorvevelLeAudioBroadcastSource broadcastSource2 = (LorvevelLeAudioBroadcastSource) payload;
                try {
                    byte errorCode = 0;
                    control3.completeFlow(request3, errorCode, broadcastSource2);
                    return;
                } catch (Exception e) {
                    control3.logger7.e(e);
                    control3.failFlowWithMessage(request3, e.getMessage());
                    return;
                }
            }
        }
    }

    @Override
    public void dispatchTo(LeAudioCallback callback) {
        // The slots are reused here: session carries the device and device carries the service
        // UUID, matching the order LeAudioDispatcher builds them in.
        callback.onDataReceived((BluetoothDevice) session, (UUID) device, (byte[]) payload);
    }
}
