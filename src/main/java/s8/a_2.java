package s8;

import android.bluetooth.BluetoothDevice;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * The outcome of a command sent to a device: an error (i), or its response (x). It is the
 * command callback the dispatcher calls, as onError and onCommandResponse.
 */
public interface a_2 extends callback.ErrorHandler {
    void i(BluetoothDevice device, BluetoothError error);

    void x(BluetoothDevice device, BaseCommand response);

    @Override
    default void onError(BluetoothDevice device, BluetoothError error) {
        i(device, error);
    }

    @Override
    default void onCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        x(device, cmd);
    }
}
