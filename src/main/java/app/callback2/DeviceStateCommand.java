/*
 * Carries a device and a BtInfoList and delivers them to onStatusC, through dispatch on a
 * BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import btinfo.BtInfoList;

public final class DeviceStateCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final BtInfoList info;

    public DeviceStateCommand(BluetoothDevice device, BtInfoList info) {
        this.device = device;
        this.info = info;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onStatusC(this.device, this.info);
    }

    /**
     * Any callback that is not a DeviceCallback makes the cast throw.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onStatusC(this.device, this.info);
    }
}
