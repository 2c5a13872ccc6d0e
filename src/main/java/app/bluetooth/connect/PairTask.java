/*
 * Immutable pairing of a Bluetooth device with an operation code op; toString prints them under
 * the labels mOp and mDevice.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

public final class PairTask {
    public final int op;
    public final BluetoothDevice device;

    public PairTask(BluetoothDevice device, int op) {
        this.op = op;
        this.device = device;
    }

    @Override
    public String toString() {
        return "PairTask{" +
                "mOp=" + op +
                ", mDevice=" + device +
                '}';
    }
}
