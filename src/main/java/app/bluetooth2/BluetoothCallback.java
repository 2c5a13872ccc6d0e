package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

import scan.ScanResult2;

/**
 * Listener of the OTA engine's Bluetooth events: the adapter switched on or off, A2DP and HFP
 * states, devices found by a search, a reconnect the update asks for, a device that asks for an
 * update and a device's connection state. Each method is optional.
 */
public interface BluetoothCallback {
    default void onScanResultsFlag(boolean enabled, boolean hasBle) {
    }

    default void onA2dpStateChanged(BluetoothDevice device, int state) {
    }

    default void onHfpStateChanged(BluetoothDevice device, int state) {
    }

    default void onDeviceFound(BluetoothDevice device, ScanResult2 result) {
    }

    default void onReconnectResult(String address, boolean isSpp) {
    }

    default void onUpgradeRequired(BluetoothDevice device) {
    }

    default void onConnection(BluetoothDevice device, int status) {
    }
}
