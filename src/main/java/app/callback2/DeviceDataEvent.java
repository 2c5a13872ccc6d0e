/*
 * Holds a device and a RecordInfo in final fields and delivers them to onHeadset. dispatch calls
 * it on a BtCallbackAdapter, and invoke calls it on an argument cast to DeviceCallback.
 * DeviceUpdateEvent holds the same types but targets onMode instead.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import record.RecordInfo;

public final class DeviceDataEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final RecordInfo update;

    public DeviceDataEvent(BluetoothDevice dev, RecordInfo recordInfo) {
        this.device = dev;
        this.update = recordInfo;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onHeadset(this.device, this.update);
    }

    @Override
    public void invoke(Object callback) {
        RecordInfo recordInfo = this.update;
        ((DeviceCallback) callback).onHeadset(this.device, recordInfo);
    }
}
