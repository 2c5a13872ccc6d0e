/*
 * Carries the target characteristic and the bytes that a WRITE_CHARACTERISTIC task sets on it and
 * writes.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import meta.MetadataBuilder;

public final class WriteParam extends MetadataBuilder {
    public BluetoothGattCharacteristic characteristic;
    public byte[] value;

    public WriteParam(int i) {
        super(i);
    }
}
