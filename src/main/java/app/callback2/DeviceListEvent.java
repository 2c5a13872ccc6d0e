/*
 * Carries a device and an ArrayList to one of three list callbacks, chosen by kind. The two
 * delivery methods number those targets differently.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;

import java.util.ArrayList;

public final class DeviceListEvent implements BtEventDispatcher, Invocation {
    // Selects which list callback receives the event.
    public final int kind;
    public final BluetoothDevice device1;
    public final ArrayList devices;

    public DeviceListEvent(BluetoothDevice dev, ArrayList devices, int kind) {
        this.kind = kind;
        this.device1 = dev;
        this.devices = devices;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        // dispatch sends 0 to onListB, 1 to onListA and anything else to onListC. QueuedBtCallback
        // uses 0 for onListB, 1 for onListA and 2 for onListC, so each event returns to the
        // callback that made it.
        switch (this.kind) {
            case 0:
                callback.onListB(this.device1, this.devices);
                break;
            case 1:
                callback.onListA(this.device1, this.devices);
                break;
            default:
                callback.onListC(this.device1, this.devices);
                break;
        }
    }

    @Override
    public void invoke(Object obj) {
        // invoke has its own numbering: 3 goes to onListA, 4 to onListB, and anything else to
        // onListC, including the 0 to 2 that QueuedBtCallback builds. The argument must be a
        // DeviceCallback.
        switch (this.kind) {
            case 3:
                ArrayList list = this.devices;
                ((DeviceCallback) obj).onListA(this.device1, list);
                break;
            case 4:
                ArrayList list2 = this.devices;
                ((DeviceCallback) obj).onListB(this.device1, list2);
                break;
            default:
                ArrayList list3 = this.devices;
                ((DeviceCallback) obj).onListC(this.device1, list3);
                break;
        }
    }
}
