package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.bluetooth.model.ConnectOptions;

import java.util.UUID;

/**
 * Listener of all Bluetooth events: GATT reads, writes and notifications, bonding, UUIDs,
 * connection options and errors.
 */
public interface BluetoothEventListener extends ConnectEventListener {
    void onCharacteristicRead(BluetoothDevice device, UUID service, UUID charac, byte[] data);

    void onCharacteristicWrite(BluetoothDevice device, UUID service, UUID charac, byte[] data, int writeType);

    void onNotificationEnabled(BluetoothDevice device, UUID service, UUID charac, boolean enabled);

    void onBondStateChanged(BluetoothDevice device, int prev, int bond);

    void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids);
}
