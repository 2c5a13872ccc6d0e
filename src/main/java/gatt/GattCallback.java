package gatt;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Events of the connection layer that GattCallbackDispatcher re-posts to its listeners: the RCSP
 * link's events (SecondaryGattCallback), and GATT reads, writes and notifications, mode, profile
 * and status changes and discovered UUIDs.
 */
public interface GattCallback extends SecondaryGattCallback {
    void onNotificationStateChanged(BluetoothDevice device, UUID service, UUID characteristic, boolean enabled);

    void onCharacteristicWrite(BluetoothDevice device, UUID service, UUID characteristic, byte[] data, int status);

    void onDataWritten(BluetoothDevice device, byte[] data);

    void onCharacteristicRead(BluetoothDevice device, UUID service, UUID characteristic, byte[] data);

    void onStateTransition(BluetoothDevice device, int previous, int state);

    void onModeChanged(BluetoothDevice device, int value);

    void onProfileStateChanged(BluetoothDevice device, int value);

    void onStatusChanged(BluetoothDevice device, int value);

    void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids);
}
