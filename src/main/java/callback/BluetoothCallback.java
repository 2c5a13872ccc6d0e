/*
 * Declares the events a listener of the RCSP link receives, most with the device they concern.
 * BluetoothEventCallback gives default bodies to most of them, forwarding each to a method with
 * its own name or ignoring it. Its implementers then need to write none of these.
 */
package callback;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.UUID;

import app.bluetooth.model.ConnectOptions;

import model.DeviceStatus;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Listener of the RCSP link's events: connection and discovery, adapter and BLE state, data and
 * commands received from a device, TWS replies, bonding, MTU and GATT traffic, and errors.
 */
public interface BluetoothCallback {
    /**
     * BluetoothEventCallback redeclares this with the same signature, so one implementation serves
     * both interfaces.
     */
    void onConnection(BluetoothDevice device, int status);

    void onReceiveSppData(BluetoothDevice device, byte[] data);

    void onDeviceFound(BluetoothDevice device);

    void onDeviceRcspInit(BluetoothDevice device);

    /**
     * Carries ConnectOptions, not a device list; BluetoothEventCallback hands it to
     * onConnectOptions.
     */
    void onDiscovery(BluetoothDevice device, ConnectOptions status);

    /**
     * BluetoothEventCallback also redeclares this, so it reaches implementers unchanged.
     */
    void onDiscoveryStatus(boolean isBle, boolean isStart);

    /**
     * BluetoothEventCallback passes status and isEnabled, in that order, to
     * onAdapterStatus(enabled, hasBle).
     */
    void onBLEStatus(boolean status, boolean isEnabled);

    void onLevel(BluetoothDevice device, int value);

    /**
     * BluetoothEventCallback forwards this value to onModeChanged.
     */
    void onResultB(BluetoothDevice device, int value);

    void onReceiveDeviceData(BluetoothDevice device, byte[] data);

    void onReceiveDeviceInfo(BluetoothDevice device, DeviceStatus info);

    /**
     * BluetoothEventCallback redeclares this, so errors go straight to its implementers.
     */
    void onError(BluetoothError error);

    void onReceiveCommand(BluetoothDevice device, BaseCommand command);

    void onReceiveContent(BluetoothDevice device, int value);

    void onReceiveProfile(BluetoothDevice device, ConnectOptions value);

    void onReceiveBtVolume(BluetoothDevice device, int volume);

    void onReceiveDataFromDevice(BluetoothDevice device, byte[] data);

    void onTwsCmdResponse(BluetoothDevice device, BaseCommand command);

    /**
     * BluetoothEventCallback redeclares this with a parameter named status; it is still the same
     * method.
     */
    void onBondStatus(BluetoothDevice device, int isEnabled);

    void onBleDataBlockChanged(BluetoothDevice device, int status, int realBlockSize);

    void onDeviceDisconnected(BluetoothDevice device, int status);

    void onMtuChanged(BluetoothDevice device, int mtu);

    void onBleDataReceived(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data);

    void onBleDataWritten(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data,
                          int status);

    void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids);

    void onNotificationStateChanged(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid,
                                    boolean enabled);
}
