/*
 * Carries a raw byte array from a device together with an integer type and routes it to one of
 * several raw-byte callback methods. dispatch and invoke read the type differently: dispatch only
 * tells 0 apart from everything else, while invoke maps 2 to 5 onto specific methods of two
 * callback interfaces.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.callback.CallbackV1;
import app.callback.CallbackV2;

public final class DeviceBytesCommand implements BtEventDispatcher, Invocation {
    // Selects which callback method, and for invoke() which callback interface, receives the bytes
    public final int type;
    public final BluetoothDevice device;
    public final byte[] bytes;

    public DeviceBytesCommand(BluetoothDevice device, int type2, byte[] bytes) {
        this.type = type2;
        this.device = device;
        this.bytes = bytes;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        // Only type 0 reaches onRawBytes; 1, 2 or any other value goes to onRawBytesAlt.
        switch (this.type) {
            case 0:
                adapter.onRawBytes(this.device, this.bytes);
                return;
            default:
                adapter.onRawBytesAlt(this.device, this.bytes);
                return;
        }
    }

    @Override
    public void invoke(Object callback) {
        // Types 2 to 4 need a CallbackV1 and all others a CallbackV2. For example, type 3 reaches
        // onRawBytesAlt through dispatch but CallbackV1.onRawBytes here.
        switch (this.type) {
            case 2:
                ((CallbackV1) callback).onBytesO(this.device, this.bytes);
                return;
            case 3:
                ((CallbackV1) callback).onRawBytes(this.device, this.bytes);
                return;
            case 4:
                ((CallbackV1) callback).onRawBytesAlt(this.device, this.bytes);
                return;
            case 5:
                ((CallbackV2) callback).onRawBytesAlt(this.device, this.bytes);
                return;
            default:
                ((CallbackV2) callback).onRawBytes(this.device, this.bytes);
                return;
        }
    }
}
