package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import voice.BluetoothError;

/**
 * Events of the audio side of a device: errors, volume and two flags.
 */
public interface AudioCallback {
    void onError(BluetoothDevice device, BluetoothError code);

    void onVolumeChanged(BluetoothDevice device, int volume);

    void onFlagsChanged(boolean flagA, boolean flagB);
}
