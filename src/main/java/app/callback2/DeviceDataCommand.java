/*
 * Holds a device, a long value and a byte array and passes all three, in that order, to onData
 * through dispatch on a BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;

public final class DeviceDataCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final long value;
    public final byte[] bytes;

    public DeviceDataCommand(BluetoothDevice device, long value, byte[] bytes) {
        this.device = device;
        this.value = value;
        this.bytes = bytes;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onData(this.device, this.value, this.bytes);
    }

    /**
     * Throws ClassCastException if the callback is not a DeviceCallback.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onData(this.device, this.value, this.bytes);
    }
}
