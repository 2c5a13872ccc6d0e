package h9;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * A profile check: the devices connected on the audio profiles (e), whether a device is connected
 * over A2DP (f) or LE audio (g), and i, which ends the check. b tells whether a device is bonded,
 * which a classic connect needs.
 */
public interface d_2 {
    List<?> e();

    boolean f(BluetoothDevice device);

    boolean g(BluetoothDevice device);

    void i();

    static boolean b(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}
