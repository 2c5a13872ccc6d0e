/*
 * Carries a device and an AddrResult and passes both unchanged to onRecord, through dispatch on a
 * BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.AddrResult;
import app.bluetooth.dispatch.Invocation;

public final class DeviceRecordCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final AddrResult record;

    public DeviceRecordCommand(BluetoothDevice device, AddrResult record) {
        this.device = device;
        this.record = record;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onRecord(this.device, this.record);
    }

    /**
     * The callback must be a DeviceCallback or the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onRecord(this.device, this.record);
    }
}
