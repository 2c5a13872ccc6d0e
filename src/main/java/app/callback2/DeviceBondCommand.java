/*
 * Carries one bond event, a device and its AudioInfo, and hands both unchanged to onBond through
 * dispatch on a BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.audio.AudioInfo;

public final class DeviceBondCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final AudioInfo info;

    public DeviceBondCommand(BluetoothDevice device, AudioInfo info) {
        this.device = device;
        this.info = info;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onBond(this.device, this.info);
    }

    /**
     * Casting throws ClassCastException if the callback is not a DeviceCallback.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onBond(this.device, this.info);
    }
}
