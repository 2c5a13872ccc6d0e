package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.model.ConnectOptions;

import voice.BluetoothError;

/**
 * Listener of connection events: errors and updated or received options.
 */
public interface ConnectEventListener {
    void onError(BluetoothError error);

    void onOptionsUpdated(BluetoothDevice device, ConnectOptions options);

    void onOptionsReceived(BluetoothDevice device, ConnectOptions options);
}
