/*
 * Carries a device and a float and delivers them to onFloat, through dispatch on a
 * BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;

public final class DeviceVolumeCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final float value;

    public DeviceVolumeCommand(BluetoothDevice device, float value) {
        this.device = device;
        this.value = value;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onFloat(this.device, this.value);
    }

    /**
     * The float is passed unchanged; a callback that is not a DeviceCallback makes the cast throw.
     */
    @Override
    public void invoke(Object callback) {
        float f = this.value;
        ((DeviceCallback) callback).onFloat(this.device, f);
    }
}
