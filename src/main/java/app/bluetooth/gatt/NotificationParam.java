/*
 * Carries the characteristic whose notifications a SET_NOTIFICATION task enables through its
 * descriptor.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import meta.MetadataBuilder;

public final class NotificationParam extends MetadataBuilder {
    public BluetoothGattCharacteristic characteristic;

    public NotificationParam(int i) {
        super(i);
    }
}
