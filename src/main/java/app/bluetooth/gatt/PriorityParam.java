package app.bluetooth.gatt;

import meta.MetadataBuilder;

/**
 * Parameter for SET_CONNECTION_PRIORITY: the BluetoothGatt connection priority asked for.
 */
public final class PriorityParam extends MetadataBuilder {
    public int priority;

    public PriorityParam(int i) {
        super(i);
    }
}
