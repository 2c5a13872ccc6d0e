package j8;

import reader.ReadCallback;
import voice.BluetoothError;

/**
 * The result of an asynchronous device operation: a value, or an error. It is the OTA library's
 * read callback under its short name.
 */
public interface h_2 extends ReadCallback {
    void onSuccess(Object result);

    void f(BluetoothError error);

    @Override
    default void onError(BluetoothError error) {
        f(error);
    }
}
