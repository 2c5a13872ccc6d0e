/*
 * Carries one address event, a device plus its ValueInfo, and hands both unchanged to onAddress,
 * either through dispatch on a BtCallbackAdapter or through invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.values.ValueInfo;

public final class DeviceAddressCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final ValueInfo address;

    public DeviceAddressCommand(BluetoothDevice device, ValueInfo address) {
        this.device = device;
        this.address = address;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onAddress(this.device, this.address);
    }

    /**
     * The callback must be a DeviceCallback, otherwise the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onAddress(this.device, this.address);
    }
}
