package reader;

import voice.BluetoothError;

/**
 * Receives the outcome of a read from the headset: its result or its error.
 */
public interface ReadCallback {
    void onSuccess(Object result);

    void onError(BluetoothError error);
}
