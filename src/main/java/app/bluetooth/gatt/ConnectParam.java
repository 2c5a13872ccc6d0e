package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;

import meta.MetadataBuilder;

/**
 * Parameter for CONNECT: the device and the transport passed to connectGatt.
 */
public final class ConnectParam extends MetadataBuilder {
    public BluetoothDevice device;
    public int transport;

    public ConnectParam(int i) {
        super(i);
    }
}
