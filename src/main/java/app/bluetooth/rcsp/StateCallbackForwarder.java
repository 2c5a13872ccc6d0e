/*
 * Relays StatusCallback events from the manager's eventBus into its sessionRegistry, one call per
 * event with the arguments unchanged. onBondProfile and onFlagChanged keep their names, while
 * onLevel goes to onControlValue.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import app.callback2.StatusCallback;
import bond.BondProfileInfo;

public final class StateCallbackForwarder implements StatusCallback {

    public final BluetoothRcspManager manager;

    public StateCallbackForwarder(BluetoothRcspManager bluetoothRcspManager) {
        this.manager = bluetoothRcspManager;
    }

    @Override
    public final void onLevel(BluetoothDevice bluetoothDevice, int i) {
        this.manager.sessionRegistry.onControlValue(bluetoothDevice, i);
    }

    @Override
    public final void onBondProfile(BluetoothDevice bluetoothDevice, BondProfileInfo sessionResult) {
        this.manager.sessionRegistry.onBondProfile(bluetoothDevice, sessionResult);
    }

    @Override
    public final void onFlagChanged(BluetoothDevice bluetoothDevice, boolean z) {
        this.manager.sessionRegistry.onFlagChanged(bluetoothDevice, z);
    }
}
