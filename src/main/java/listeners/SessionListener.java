package listeners;

import android.bluetooth.BluetoothDevice;

/**
 * What the events SecondaryGattCallbackDispatcher posts by kind call on a listener: a device's
 * value and event, its arrival and removal, and the adapter flags.
 */
public interface SessionListener {
    void onDeviceChanged(BluetoothDevice device);

    void onDeviceRemoved(BluetoothDevice device);

    void onDeviceEvent(BluetoothDevice device, int value);

    void onDeviceValue(BluetoothDevice device, int value);

    void onFlagsChanged(boolean enabled, boolean notify);

    void onFlagsReported(boolean enabled, boolean notify);
}
