package callback;

import android.bluetooth.BluetoothDevice;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Told the outcome of one command sent to a device: its response, or the error that ended it.
 */
public interface ErrorHandler {
    void onCommandResponse(BluetoothDevice device, BaseCommand cmd);

    void onError(BluetoothDevice device, BluetoothError error);
}
