/*
 * Listener a device's data goes to: decoded commands and raw byte arrays each come through more
 * than one method, and status through onDeviceStatus, each with its source BluetoothDevice.
 */
package app.callback;

import android.bluetooth.BluetoothDevice;

import app.compat.ConfigInfo;

import voice.BaseCommand;

/**
 * Listener of a device's commands, raw bytes and status.
 */
public interface CallbackV1 {
    void onCommand(BluetoothDevice device, BaseCommand command);

    void onCommandAlt(BluetoothDevice device, BaseCommand command);

    void onRawBytes(BluetoothDevice device, byte[] bytes);

    void onRawBytesAlt(BluetoothDevice device, byte[] bytes);

    void onBytesO(BluetoothDevice device, byte[] bytes);

    void onDeviceStatus(BluetoothDevice device, ConfigInfo status);
}
