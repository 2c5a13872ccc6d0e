package app.events;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.callback.AudioCallback;
import dispatch.AudioEvent;
import voice.BluetoothError;

/**
 * An error of one device, handed to each audio callback's onError. The kind comes first, as
 * AudioEventDispatcher builds it.
 */
public final class DeviceErrorEvent implements AudioEvent {
    public final int kind;
    public final BluetoothDevice device;
    public final BluetoothError error;

    public DeviceErrorEvent(int kind, BluetoothDevice device, BluetoothError error) {
        this.kind = kind;
        this.device = device;
        this.error = error;
    }

    @Override
    public void dispatchTo(AudioCallback callback) {
        callback.onError(this.device, this.error);
    }
}
