package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.model.ConnectOptions;

import voice.BluetoothError;

/**
 * Events of a connection: errors, applied or changed options and two flags.
 */
public interface ConnectCallback {
    void onError(BluetoothError data);

    void onOptionsApplied(BluetoothDevice device, ConnectOptions data);

    void onOptionsChanged(BluetoothDevice device, ConnectOptions data);

    void onFlagsChanged(boolean flagA, boolean status);
}
