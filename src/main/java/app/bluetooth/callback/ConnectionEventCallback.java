package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.model.ConnectOptions;

import voice.BluetoothError;

/**
 * Events of the connection manager: a connected or changed device, errors and the adapter state.
 */
public interface ConnectionEventCallback {
    void onConnectDevice(BluetoothDevice device, ConnectOptions options);

    void onDeviceChanged(BluetoothDevice device, ConnectOptions options);

    void onError(BluetoothError error);

    void onAdapterStatus(boolean isInit, boolean isBTOn);
}
