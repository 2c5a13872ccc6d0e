package app.callback2;

import android.bluetooth.BluetoothDevice;

import bond.BondProfileInfo;

/**
 * Listener for three per-device notifications: an enabled flag, an integer level and bond profile
 * information.
 */
public abstract interface StatusCallback {
    public abstract void onFlagChanged(BluetoothDevice device, boolean enabled);

    public abstract void onLevel(BluetoothDevice device, int level);

    public abstract void onBondProfile(BluetoothDevice device, BondProfileInfo resultA);
}
