package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import voice.BluetoothError;

/**
 * The connection manager's side that a failed connect step is reported to.
 */
public interface p {
    void e(BluetoothDevice device, BluetoothError error);
}
