/*
 * Carries a device and its TimeoutInfo and passes both unchanged to onTimeout, through dispatch on
 * a BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.audio.TimeoutInfo;

public final class DeviceTimeoutCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final TimeoutInfo timeout;

    public DeviceTimeoutCommand(BluetoothDevice device, TimeoutInfo timeout) {
        this.device = device;
        this.timeout = timeout;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onTimeout(this.device, this.timeout);
    }

    /**
     * The callback must be a DeviceCallback or the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onTimeout(this.device, this.timeout);
    }
}
