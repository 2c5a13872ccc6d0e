/*
 * Carries a BaseCommand from a device plus a type code that picks between a plain and an alternate
 * command callback. Unlike DeviceBytesCommand, the constructor takes the type last, after the
 * payload.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.callback.CallbackV1;
import app.callback.CallbackV2;
import voice.BaseCommand;

public final class DeviceCommand implements BtEventDispatcher, Invocation {
    // Selects which callback method, and for invoke() which callback interface, receives the event
    public final int type;
    public final BluetoothDevice device;
    public final BaseCommand payload;

    public DeviceCommand(BluetoothDevice device, BaseCommand payload, int type2) {
        this.type = type2;
        this.device = device;
        this.payload = payload;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        // Type 0 goes to onCommand; every other value, including 2 to 4, goes to onCommandAlt.
        switch (this.type) {
            case 0:
                adapter.onCommand(this.device, this.payload);
                return;
            default:
                adapter.onCommandAlt(this.device, this.payload);
                return;
        }
    }

    @Override
    public void invoke(Object callback) {
        // Types 2 and 3 need a CallbackV1 and every other type a CallbackV2. For instance, type 0
        // reaches onCommand on dispatch but CallbackV2.onCommandAlt here.
        switch (this.type) {
            case 2:
                ((CallbackV1) callback).onCommandAlt(this.device, this.payload);
                return;
            case 3:
                ((CallbackV1) callback).onCommand(this.device, this.payload);
                return;
            case 4:
                ((CallbackV2) callback).onCommand(this.device, this.payload);
                return;
            default:
                ((CallbackV2) callback).onCommandAlt(this.device, this.payload);
                return;
        }
    }
}
