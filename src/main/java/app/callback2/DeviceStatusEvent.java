/*
 * Delivers a device and a ConfigInfo to onConfig. dispatch is used for a BtCallbackAdapter, and
 * invoke for an object that must be a DeviceCallback, or a ClassCastException results.
 * QueuedBtCallback.onConfig builds it.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.compat.ConfigInfo;

public final class DeviceStatusEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final ConfigInfo status;

    public DeviceStatusEvent(BluetoothDevice dev, ConfigInfo status) {
        this.device = dev;
        this.status = status;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onConfig(this.device, this.status);
    }

    @Override
    public void invoke(Object callback) {
        ConfigInfo configInfo = this.status;
        ((DeviceCallback) callback).onConfig(this.device, configInfo);
    }
}
