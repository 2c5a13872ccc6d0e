/*
 * Delivers a device and its ResultB to onResult, through dispatch on a BtCallbackAdapter or invoke
 * on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.results.ResultB;

public final class DeviceLinkCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final ResultB result;

    public DeviceLinkCommand(BluetoothDevice device, ResultB result) {
        this.device = device;
        this.result = result;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onResult(this.device, this.result);
    }

    /**
     * The cast requires a DeviceCallback; any other object throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onResult(this.device, this.result);
    }
}
