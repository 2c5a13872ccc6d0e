/*
 * Carries a device and a RecordInfo to onMode. dispatch calls it on a BtCallbackAdapter, and
 * invoke calls it on an argument cast to DeviceCallback. It matches DeviceDataEvent field for
 * field, and only the target callback tells them apart.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import record.RecordInfo;

public final class DeviceUpdateEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final RecordInfo update;

    public DeviceUpdateEvent(BluetoothDevice dev, RecordInfo recordInfo) {
        this.device = dev;
        this.update = recordInfo;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onMode(this.device, this.update);
    }

    @Override
    public void invoke(Object callback) {
        RecordInfo recordInfo = this.update;
        ((DeviceCallback) callback).onMode(this.device, recordInfo);
    }
}
