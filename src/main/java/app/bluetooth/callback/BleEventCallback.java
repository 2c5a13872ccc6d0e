/*
 * Declares the handlers a subclass must supply for one BLE link; with no default bodies, every
 * concrete subclass implements all seven, covering connection and MTU changes, notified bytes,
 * write and notification results, and device state and events.
 */
package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Events of a BLE link: connection, MTU, notified data, write results and device state.
 */
public abstract class BleEventCallback {
    public abstract void onBleConnection(BluetoothDevice device, int status);

    public abstract void onBleMtuChanged(BluetoothDevice device, int mtu, int status);

    public abstract void onBleDataNotify(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] recvData);

    public abstract void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status);

    public abstract void onBleDeviceState(BluetoothDevice device, int type);

    public abstract void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isWrite);

    public abstract void onBleDeviceEvent(BluetoothDevice device);
}
