/*
 * Carries a device and its fetched service UUID array. Both are forwarded unchanged to
 * ProfileCallback.onUuidsFetched, or to a BluetoothEventListener through invoke.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.ProfileCallback;
import app.bluetooth.dispatch.Invocation;

public final class DeviceUuidsEvent implements ProfileEvent, Invocation {

    public final BluetoothDevice device;
    public final ParcelUuid[] uuids;

    public DeviceUuidsEvent(BluetoothDevice device, ParcelUuid[] uuids) {
        this.device = device;
        // The array reference is stored as given, so receivers share the same array with the
        // caller.
        this.uuids = uuids;
    }

    @Override
    public void invoke(Object target) {
        ((BluetoothEventListener) target).onUuidsFetched(device, uuids);
    }

    @Override
    public void dispatchTo(ProfileCallback callback) {
        callback.onUuidsFetched(device, uuids);
    }
}
