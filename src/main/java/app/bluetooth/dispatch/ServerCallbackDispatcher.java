/*
 * Queues StatusCallback notifications. The flag and profile callbacks post their own events, while
 * onLevel posts DeviceInvocation opcode 6, which falls to the default branch and calls onLevel
 * back on a StatusCallback receiver.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.control.BaseControl;
import app.callback2.BooleanEvent;
import app.callback2.ProfileEvent;
import app.callback2.StatusCallback;
import bond.BondProfileInfo;

public final class ServerCallbackDispatcher extends BaseControl implements StatusCallback {
    public ServerCallbackDispatcher(final int handler) {
        super(handler);
    }

    @Override
    public void onFlagChanged(final BluetoothDevice device, final boolean value) {
        postTask(new BooleanEvent(device, value, 3));
    }

    @Override
    public void onLevel(final BluetoothDevice device, final int value) {
        postTask(new DeviceInvocation(device, value, 6));
    }

    @Override
    public void onBondProfile(final BluetoothDevice device, final BondProfileInfo profileInfo) {
        postTask(new ProfileEvent(device, profileInfo));
    }
}
