package rcsp;

import android.bluetooth.BluetoothDevice;

/**
 * Writes RcspAuth's raw auth bytes to a device on whichever link it is connected.
 */
public interface AuthDataSender {
    boolean sendAuthData(BluetoothDevice device, byte[] data);
}
