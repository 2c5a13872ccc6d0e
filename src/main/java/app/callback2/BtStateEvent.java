/*
 * Holds a device and a HandleInfo and passes both to onHandleB. dispatch calls it on a
 * BtCallbackAdapter, and invoke calls it on an argument cast to DeviceCallback. Both fields are
 * fixed at construction.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import record.HandleInfo;

public final class BtStateEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice dev2;
    public final HandleInfo handleInfo2;

    public BtStateEvent(BluetoothDevice dev, HandleInfo state) {
        this.dev2 = dev;
        this.handleInfo2 = state;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onHandleB(this.dev2, this.handleInfo2);
    }

    @Override
    public void invoke(Object callback) {
        HandleInfo handleInfo = this.handleInfo2;
        ((DeviceCallback) callback).onHandleB(this.dev2, handleInfo);
    }
}
