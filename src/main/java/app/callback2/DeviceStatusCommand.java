/*
 * Carries a device and a StatusB and delivers them to onStatusB, through dispatch on a
 * BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.status.StatusB;

public final class DeviceStatusCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final StatusB status;

    public DeviceStatusCommand(BluetoothDevice device, StatusB status) {
        this.device = device;
        this.status = status;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onStatusB(this.device, this.status);
    }

    /**
     * The callback must be a DeviceCallback or the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onStatusB(this.device, this.status);
    }
}
