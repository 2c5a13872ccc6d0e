package gatt;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import voice.BaseCommand;
import voice.BluetoothError;

import java.util.UUID;

/**
 * Events of the connection layer that GattCallbackDispatcher re-posts to its listeners: commands
 * and data, adapter, bond, profile and connection states, GATT reads, writes and notifications,
 * discovered UUIDs and errors.
 */
public interface GattCallback {
    void onCommandSent(BluetoothDevice device, BaseCommand command);

    void onCommandResponse(BluetoothDevice device, BaseCommand command);

    void onEnabledChanged(boolean value1, boolean value2);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onAvailabilityChanged(boolean value1, boolean value2);

    void onDeviceStatus(BluetoothDevice device, DeviceStatus status);

    void onConnectRequested(BluetoothDevice device, ConnectOptions options);

    void onConnectCompleted(BluetoothDevice device, ConnectOptions options);

    void onNotificationStateChanged(BluetoothDevice device, UUID service, UUID characteristic, boolean enabled);

    void onCharacteristicWrite(BluetoothDevice device, UUID service, UUID characteristic, byte[] data, int status);

    void onDataSent(BluetoothDevice device, byte[] data);

    void onDataReceived(BluetoothDevice device, byte[] data);

    void onDataWritten(BluetoothDevice device, byte[] data);

    void onCharacteristicRead(BluetoothDevice device, UUID service, UUID characteristic, byte[] data);

    void onStateTransition(BluetoothDevice device, int previous, int state);

    void onError(BluetoothError error);

    void onServicesChanged(BluetoothDevice device, int value);

    void onModeChanged(BluetoothDevice device, int value);

    void onConnectionStateChanged(BluetoothDevice device, int value);

    void onBondStateChanged(BluetoothDevice device, int value);

    void onProfileStateChanged(BluetoothDevice device, int value);

    void onDeviceStateChanged(BluetoothDevice device, int value);

    void onStatusChanged(BluetoothDevice device, int value);

    void onBondRemoved(BluetoothDevice device, int value);

    void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids);
}
