package app.auth;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.connect.RcspConnectionManager;
import app.bluetooth.model.DeviceState;
import com.jieli.bluetooth.impl.RcspAuth;
import voice.BluetoothError;

/**
 * Told the result of a device's RCSP auth; the kind picks the owner. Kind 3, the connection
 * manager: a passed BLE link goes on to its MTU change and a passed SPP link to its target info;
 * a failed auth fails the connect with the auth's code and message.
 */
public final class AuthResultListener implements RcspAuth.OnRcspAuthListener {
    public final Object owner;
    public final int kind;

    public AuthResultListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        RcspConnectionManager manager = (RcspConnectionManager) owner;
        // The passed auth is what isEdrConnected reads before any command may go out.
        DeviceState state = manager.stateStore.getDeviceEntry(device);
        if (state == null) {
            state = new DeviceState();
        }
        state.edrConnected = true;
        manager.stateStore.putDevice(device, state);
        if (manager.bleConnector.isConnected(device)) {
            RcspConnectionManager.startChangeMtu(manager, device);
        } else {
            RcspConnectionManager.handleSppConnected(manager, device);
        }
    }

    @Override
    public void onAuthFailed(BluetoothDevice device, int code, String message) {
        ((RcspConnectionManager) owner).callbackConnectFailed(device, new BluetoothError(3, code, message));
    }
}
