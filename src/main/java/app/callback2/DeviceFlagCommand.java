/*
 * Carries a DeviceStatus for a device to an onDeviceStatus callback; the type field matters only
 * on the invoke path.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import model.DeviceStatus;
import app.callback.CallbackV1;
import app.callback.CallbackV2;

public final class DeviceFlagCommand implements BtEventDispatcher, Invocation {
    // Selects which callback interface invoke() delivers to
    public final int type;
    public final BluetoothDevice device;
    public final DeviceStatus status;

    public DeviceFlagCommand(BluetoothDevice device, DeviceStatus status, int type2) {
        this.type = type2;
        this.device = device;
        this.status = status;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        // Every type value takes this same call, because dispatch ignores the type.
        adapter.onDeviceStatus(this.device, this.status);
    }

    @Override
    public void invoke(Object callback) {
        // Type 1 selects CallbackV1, and any other value, including 0, selects CallbackV2, so the
        // callback must match the type or the cast throws.
        switch (this.type) {
            case 1:
                ((CallbackV1) callback).onDeviceStatus(this.device, this.status);
                return;
            default:
                ((CallbackV2) callback).onDeviceStatus(this.device, this.status);
                return;
        }
    }
}
