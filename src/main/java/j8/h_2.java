package j8;

import voice.BluetoothError;

/**
 * The result of an asynchronous device operation: a value, or an error.
 */
public interface h_2 {
    void onSuccess(Object result);

    void f(BluetoothError error);
}
