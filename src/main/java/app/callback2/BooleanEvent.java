/*
 * Carries a device and a boolean to one of two flag callbacks, chosen by kind. dispatch sends kind
 * 0 to onFlag and any other kind to onFlagChanged, while invoke sends kind 2 to onFlag and any
 * other kind to onFlagChanged.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;

public final class BooleanEvent implements BtEventDispatcher, Invocation {
    // Selects which flag callback receives the event.
    public final int kind;
    public final BluetoothDevice device;
    public final boolean state;

    public BooleanEvent(BluetoothDevice dev, boolean state, int kind) {
        this.kind = kind;
        this.device = dev;
        this.state = state;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        switch (this.kind) {
            case 0:
                callback.onFlag(this.device, this.state);
                break;
            default:
                callback.onFlagChanged(this.device, this.state);
                break;
        }
    }

    /**
     * The argument is cast to DeviceCallback or StatusCallback according to kind, so an object of
     * the other type throws ClassCastException. QueuedBtCallback builds kinds 0 and 1, and invoke
     * sends both of them to onFlagChanged.
     */
    @Override
    public void invoke(Object obj) {
        switch (this.kind) {
            case 2:
                boolean input2 = this.state;
                ((DeviceCallback) obj).onFlag(this.device, input2);
                break;
            default:
                boolean input = this.state;
                ((StatusCallback) obj).onFlagChanged(this.device, input);
                break;
        }
    }
}
