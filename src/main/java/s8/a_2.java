package s8;

import android.bluetooth.BluetoothDevice;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * The outcome of a command sent to a device: an error (i), or its response (x).
 */
public interface a_2 {
    void i(BluetoothDevice device, BluetoothError error);

    void x(BluetoothDevice device, BaseCommand response);
}
