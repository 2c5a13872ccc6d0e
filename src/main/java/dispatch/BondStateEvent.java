/*
 * Holds one bond-state change: the device, the previous bond value and the new one. It replays the
 * change to a GattCallback, to a BtCallbackAdapter, or through invoke to a listener chosen by
 * state.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.dispatch.Invocation;
import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import app.callback2.DeviceCallback;

public final class BondStateEvent implements GattEvent, BtEventDispatcher, Invocation {

    public final int state;
    public final BluetoothDevice device;
    public final int prev;
    public final int bond;

    /**
     * The argument order differs from the field order: state comes last but is stored first.
     * GattCallbackDispatcher passes 0 for it.
     */
    public BondStateEvent(BluetoothDevice device, int prev, int bond, int state) {
        this.state = state;
        this.device = device;
        this.prev = prev;
        this.bond = bond;
    }

    @Override
    public void dispatchTo(GattCallback callback) {
        callback.onBondStateChanged(device, prev, bond);
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onIntPair(device, prev, bond);
    }

    @Override
    public void invoke(Object target) {
        // A state of 2 targets a BluetoothEventListener. Any other value, such as 0 from
        // GattCallbackDispatcher, targets a DeviceCallback through onIntPair, and a mismatched
        // target throws ClassCastException.
        switch (state) {
            case 2:
                ((BluetoothEventListener) target).onBondStateChanged(device, prev, bond);
                break;
            default:
                ((DeviceCallback) target).onIntPair(device, prev, bond);
                break;
        }
    }
}
