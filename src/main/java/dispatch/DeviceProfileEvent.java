/*
 * Delivers one ConnectOptions update for a device to a ConnectCallback, a BtCallbackAdapter or a
 * listener, with kind choosing the method on each path. The three switches test kind against
 * different value sets, so the same kind can select "applied" on one path and a different method
 * on another.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.ConnectCallback;
import app.bluetooth.callback.ConnectEventListener;
import app.bluetooth.dispatch.Invocation;
import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import app.bluetooth.model.ConnectOptions;

public final class DeviceProfileEvent implements ProfileAction, BtEventDispatcher, Invocation {

    public final int kind;
    public final BluetoothDevice device;
    public final ConnectOptions data;

    public DeviceProfileEvent(BluetoothDevice device, ConnectOptions data, int kind) {
        this.kind = kind;
        this.device = device;
        this.data = data;
    }

    @Override
    public void dispatchTo(ConnectCallback callback) {
        // ProfileDispatcher passes 0 for applied and 1 for changed. Any non-zero value lands in
        // onOptionsChanged.
        switch (kind) {
            case 0:
                callback.onOptionsApplied(device, data);
                break;
            default:
                callback.onOptionsChanged(device, data);
                break;
        }
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        // Only 2 reaches onConnectOptions. The 0 and 1 from ProfileDispatcher both fall through to
        // onConnectOptionsChanged.
        switch (kind) {
            case 2:
                adapter.onConnectOptions(device, data);
                break;
            default:
                adapter.onConnectOptionsChanged(device, data);
                break;
        }
    }

    @Override
    public void invoke(Object target) {
        // Values 4 and 5 target a BluetoothEventListener; 6 and every other value target a
        // ConnectEventListener. The cast must match the target or a ClassCastException follows.
        switch (kind) {
            case 4:
                ((BluetoothEventListener) target).onOptionsUpdated(device, data);
                break;
            case 5:
                ((BluetoothEventListener) target).onOptionsReceived(device, data);
                break;
            case 6:
                ((ConnectEventListener) target).onOptionsReceived(device, data);
                break;
            default:
                ((ConnectEventListener) target).onOptionsUpdated(device, data);
                break;
        }
    }
}
