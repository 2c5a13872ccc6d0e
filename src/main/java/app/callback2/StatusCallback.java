package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.reports.ResultA;

/**
 * This interface is separate from DeviceCallback, and each method likewise takes the device first.
 */
public abstract interface StatusCallback {
    public abstract void onEnabled(BluetoothDevice device, boolean enabled);

    public abstract void onLevel(BluetoothDevice device, int level);

    public abstract void onResultB(BluetoothDevice device, ResultA resultA);
}
