/*
 * Pairs a device with a c1_2 value and delivers both to onHandle. dispatch targets a
 * BtCallbackAdapter, while invoke casts its argument to DeviceCallback, so any other type throws
 * ClassCastException. QueuedBtCallback.onHandle builds it.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import com.google.android.gms.common.api.internal.c1_2;

public final class ConnectionEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final c1_2 connectionStatus;

    public ConnectionEvent(BluetoothDevice dev, c1_2 status) {
        this.device = dev;
        this.connectionStatus = status;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onHandle(this.device, this.connectionStatus);
    }

    @Override
    public void invoke(Object callback) {
        c1_2 status = this.connectionStatus;
        ((DeviceCallback) callback).onHandle(this.device, status);
    }
}
