package listeners;

import android.bluetooth.BluetoothDevice;

/**
 * What the events GattCallbackDispatcher posts by kind call on a listener: a device's values and
 * states, its arrival and removal, and the adapter flags.
 */
public interface ConnectionListener {
    void onDeviceChanged(BluetoothDevice device);

    void onDeviceRemoved(BluetoothDevice device);

    void onDeviceCode(BluetoothDevice device, int value);

    void onDeviceEvent(BluetoothDevice device, int value);

    void onDeviceIndex(BluetoothDevice device, int value);

    void onDeviceNotice(BluetoothDevice device, int value);

    void onDeviceReply(BluetoothDevice device, int value);

    void onDeviceRole(BluetoothDevice device, int value);

    void onDeviceState(BluetoothDevice device, int value);

    void onDeviceValue(BluetoothDevice device, int value);

    void onFlagsChanged(boolean enabled, boolean notify);

    void onFlagsReported(boolean enabled, boolean notify);
}
