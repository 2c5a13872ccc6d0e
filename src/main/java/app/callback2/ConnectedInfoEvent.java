/*
 * Pairs a device with a StateStack and delivers them to onFeature. dispatch calls it on a
 * BtCallbackAdapter, and invoke calls it on an argument that must be a DeviceCallback.
 * QueuedBtCallback.onFeature creates one per call.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.state.StateStack;

public final class ConnectedInfoEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final StateStack info;

    public ConnectedInfoEvent(BluetoothDevice dev, StateStack info) {
        this.device = dev;
        this.info = info;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onFeature(this.device, this.info);
    }

    @Override
    public void invoke(Object callback) {
        StateStack info = this.info;
        ((DeviceCallback) callback).onFeature(this.device, info);
    }
}
