/*
 * Carries a device and a name string to onName, by dispatch on a BtCallbackAdapter or by invoke on
 * an argument cast to DeviceCallback. A null name is passed on as it is.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;

public final class NameEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final String name;

    public NameEvent(BluetoothDevice dev, String name) {
        this.device = dev;
        this.name = name;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onName(this.device, this.name);
    }

    @Override
    public void invoke(Object callback) {
        String str = this.name;
        ((DeviceCallback) callback).onName(this.device, str);
    }
}
