/*
 * Holds one queued GATT operation: its type, the gatt it targets, a type-specific parameter
 * object, a timeout defaulting to 5000 ms and a retry counter starting at 0.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;

public final class GattTask {
    public final GattTaskType type;
    public final BluetoothGatt gatt;
    public final Object param;
    public int timeoutMs;
    public int retryCount;

    public GattTask(GattTaskType type, BluetoothGatt gatt, Object param) {
        this.type = type;
        this.gatt = gatt;
        this.param = param;
        this.timeoutMs = 5000;
        this.retryCount = 0;
    }
}
