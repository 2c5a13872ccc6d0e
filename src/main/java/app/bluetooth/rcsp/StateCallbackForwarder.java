package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import app.callback2.StatusCallback;
import session.SessionResult;

/**
 * Forwards status callbacks to sessionRegistry. The manager registers it on eventBus, not on the
 * dispatcher's command sender.
 */
public final class StateCallbackForwarder implements StatusCallback {

    public final BluetoothRcspManager manager;

    public StateCallbackForwarder(BluetoothRcspManager bluetoothRcspManager) {
        this.manager = bluetoothRcspManager;
    }

    @Override
    public final void onLevel(BluetoothDevice bluetoothDevice, int i) {
        this.manager.sessionRegistry.onLevel(bluetoothDevice, i);
    }

    @Override
    public final void onSessionResult(BluetoothDevice bluetoothDevice, SessionResult sessionResult) {
        this.manager.sessionRegistry.onSessionResult(bluetoothDevice, sessionResult);
    }

    @Override
    public final void onEnabled(BluetoothDevice bluetoothDevice, boolean z) {
        this.manager.sessionRegistry.onEnabled(bluetoothDevice, z);
    }
}
