package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import response.ChipInfo;
import voice.BluetoothError;

/**
 * The connection manager's side that a failed connect step, and the target info read over a new
 * link, are reported to.
 */
public interface p {
    void e(BluetoothDevice device, BluetoothError error);

    void handleDeviceTargetInfo(BluetoothDevice device, ChipInfo targetInfo);
}
