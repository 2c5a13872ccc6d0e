/*
 * Declares the callbacks for the RCSP link's events. GattCallback extends it with the GATT events,
 * so one listener type covers both sets. Every method is abstract, so an implementer must supply
 * all of them.
 */
package gatt;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Events of the RCSP link that SecondaryGattCallbackDispatcher re-posts to its listeners:
 * commands sent and answered, raw data, the adapter and connection states, bonding and errors.
 */
public interface SecondaryGattCallback {
    void onCommandSent(BluetoothDevice device, BaseCommand command);

    void onCommandResponse(BluetoothDevice device, BaseCommand command);

    void onEnabledChanged(boolean value1, boolean value2);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onAvailabilityChanged(boolean value1, boolean value2);

    void onDeviceStatus(BluetoothDevice device, DeviceStatus status);

    /**
     * Both connect callbacks take the connect's options, one when the connect is requested and one
     * when it completes.
     */
    void onConnectRequested(BluetoothDevice device, ConnectOptions options);

    void onConnectCompleted(BluetoothDevice device, ConnectOptions options);

    /**
     * Raw bytes in each direction, apart from the parsed commands reported by onCommandSent and
     * onCommandResponse.
     */
    void onDataSent(BluetoothDevice device, byte[] data);

    void onDataReceived(BluetoothDevice device, byte[] data);

    /**
     * Unlike most callbacks here, an error carries no device, only the error itself.
     */
    void onError(BluetoothError error);

    void onServicesChanged(BluetoothDevice device, int value);

    void onDeviceStateChanged(BluetoothDevice device, int value);

    void onConnectionStatus(BluetoothDevice device, int value);

    void onConnectionStateChanged(BluetoothDevice device, int value);

    void onBondStateChanged(BluetoothDevice device, int value);
}
