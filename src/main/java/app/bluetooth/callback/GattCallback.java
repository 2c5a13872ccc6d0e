/*
 * Abstract sink for GATT link events, each method receiving the device the event concerns; a
 * subclass must implement every method, since none has a default body, and the service and
 * characteristic UUIDs arrive unchanged alongside the bytes they refer to.
 */
package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Events of a GATT link: MTU, connection state, reads, writes, notifications, bonding and
 * readiness.
 */
public abstract class GattCallback {
    public abstract void onMtuChanged(BluetoothDevice device, int mtu);

    public abstract void onConnectionStateChanged(BluetoothDevice device, int status);

    public abstract void onCharacteristicRead(BluetoothDevice device, UUID service, UUID charac, byte[] data);

    public abstract void onBondStateChanged(BluetoothDevice device, int prev, int bond);

    public abstract void onNotificationEnabled(BluetoothDevice device, UUID service, UUID charac, boolean enable);

    public abstract void onCharacteristicWrite(BluetoothDevice device, UUID serviceUuid, UUID charac, byte[] data, int writeType);

    public abstract void onDeviceReady(BluetoothDevice device);
}
