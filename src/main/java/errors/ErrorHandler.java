package errors;

import android.bluetooth.BluetoothDevice;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Told of a device's Bluetooth errors and of the command that reports its state.
 */
public interface ErrorHandler {
    void onBluetoothError(BluetoothDevice device, BluetoothError error);

    void onDeviceState(BluetoothDevice device, BaseCommand command);
}
