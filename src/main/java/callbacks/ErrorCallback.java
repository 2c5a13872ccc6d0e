package callbacks;

import voice.BluetoothError;

/**
 * Told the errors of the Bluetooth layer.
 */
public interface ErrorCallback {
    void onError(BluetoothError error);
}
