package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Events of an LE audio link: state, received data and release.
 */
public interface LeAudioCallback {
    void onStateChanged(BluetoothDevice device, int state);

    void onDataReceived(BluetoothDevice device, UUID serviceUuid, byte[] data);

    void onDeviceReleased(BluetoothDevice device);
}
