/*
 * Delivers a device and a VoiceMode to onSettings, through dispatch on a BtCallbackAdapter or
 * through invoke on an argument cast to DeviceCallback. QueuedBtCallback.onSettings creates it,
 * and its fields never change after construction.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import voice.VoiceMode;

public final class DeviceStateEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final VoiceMode state;

    public DeviceStateEvent(BluetoothDevice dev, VoiceMode state) {
        this.device = dev;
        this.state = state;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onSettings(this.device, this.state);
    }

    @Override
    public void invoke(Object callback) {
        VoiceMode state = this.state;
        ((DeviceCallback) callback).onSettings(this.device, state);
    }
}
