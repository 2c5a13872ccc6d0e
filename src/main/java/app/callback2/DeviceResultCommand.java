/*
 * Carries a device and a StatusA and delivers them to onStatusA, through dispatch on a
 * BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.status.StatusA;

public final class DeviceResultCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final StatusA status;

    public DeviceResultCommand(BluetoothDevice device, StatusA status) {
        this.device = device;
        this.status = status;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onStatusA(this.device, this.status);
    }

    /**
     * The callback must be a DeviceCallback or the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onStatusA(this.device, this.status);
    }
}
