/*
 * Holds an owner, an int code and a payload whose types depend on the constructor used. The
 * device, type and data constructor feeds dispatch and invoke, which pass the three values to
 * onBytesWithInt. The control, request and code constructor feeds runTask. Calling a method meant
 * for the other constructor throws ClassCastException.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.lorvevel.control.Ab1568DeviceControl;
import app.lorvevel.control.FlowRequest;
import app.bluetooth.dispatch.Invocation;
import app.bis.BisCommand;
import app.bis.BisTask;

public final class WriteCommand implements BtEventDispatcher, Invocation, BisTask {
    public final int code;
    public final Object owner;
    public final Object payload;

    public WriteCommand(BluetoothDevice device, int type, byte[] data) {
        this.owner = device;
        this.code = type;
        this.payload = data;
    }

    public WriteCommand(Ab1568DeviceControl control, FlowRequest request, int code) {
        this.owner = control;
        this.payload = request;
        this.code = code;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onBytesWithInt((BluetoothDevice) this.owner, this.code, (byte[]) this.payload);
    }

    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onBytesWithInt((BluetoothDevice) this.owner, this.code, (byte[]) this.payload);
    }

    @Override
    public void runTask(BisCommand bisCommand) {
        Ab1568DeviceControl control = (Ab1568DeviceControl) this.owner;
        FlowRequest request = (FlowRequest)this.payload;
        int code = this.code;
        try {
            // Completes the flow with a zero byte and the stored code. On any exception it logs
            // the error and fails the flow with the exception's message, which can be null.
            control.completeFlow(request, (byte) 0, code);
        } catch (Exception e) {
            control.logger7.e(e);
            control.failFlowWithMessage(request, e.getMessage());
        }
    }
}
