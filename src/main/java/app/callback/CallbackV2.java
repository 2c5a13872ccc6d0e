package app.callback;

import android.bluetooth.BluetoothDevice;

import app.compat.ConfigInfo;

import voice.BaseCommand;

/**
 * Second listener of a device's commands, raw bytes and status.
 */
public interface CallbackV2 {
    void onCommand(BluetoothDevice device, BaseCommand command);

    void onCommandAlt(BluetoothDevice device, BaseCommand command);

    void onRawBytes(BluetoothDevice device, byte[] bytes);

    void onRawBytesAlt(BluetoothDevice device, byte[] bytes);

    void onDeviceStatus(BluetoothDevice device, ConfigInfo status);
}
