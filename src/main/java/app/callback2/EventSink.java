/*
 * Receives Bluetooth errors through accept, and per-device events as untyped objects through post.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import voice.BluetoothError;

public abstract interface EventSink {
    public abstract void accept(BluetoothError error);

    public abstract void post(BluetoothDevice device, Object event);
}
