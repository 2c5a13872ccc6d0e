/*
 * Wraps a device and its CapabilityInfo and forwards both to onCapability, through dispatch on a
 * BtCallbackAdapter or through invoke on a callback that must be a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.capability.CapabilityInfo;

public final class DeviceCapabilityCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final CapabilityInfo capability;

    public DeviceCapabilityCommand(BluetoothDevice device, CapabilityInfo capability) {
        this.device = device;
        this.capability = capability;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onCapability(this.device, this.capability);
    }

    /**
     * A callback of any other type makes the cast throw ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onCapability(this.device, this.capability);
    }
}
