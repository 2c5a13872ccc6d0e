/*
 * Holds one device, one int value and an opcode, and when invoked calls the matching int callback
 * on whatever receiver it is given. Opcodes 0 to 2 target SecondaryGattCallback, 3 to 5 target
 * DeviceCallback, and any other value goes to StatusCallback.onLevel. The dispatchers that create
 * it must therefore pair each opcode with a receiver of that type.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;

import app.callback2.DeviceCallback;
import app.callback2.StatusCallback;

import gatt.SecondaryGattCallback;

public final class DeviceInvocation implements Invocation {
    public final int opcode;
    public final BluetoothDevice device;
    public final int value;

    public DeviceInvocation(final BluetoothDevice device, final int value, final int opcode) {
        this.opcode = opcode;
        this.device = device;
        this.value = value;
    }

    // The opcode selects which callback type and method receive the stored value.
    @Override
    public void invoke(final Object receiver) {
        // A receiver of the wrong type fails with ClassCastException at the cast.
        // ServerCallbackDispatcher's opcode 6 lands in the default branch.
        switch (this.opcode) {
            case 0: {
                ((SecondaryGattCallback) receiver).onConnectionStatus(this.device, this.value);
                break;
            }
            case 1: {
                ((SecondaryGattCallback) receiver).onServicesChanged(this.device, this.value);
                break;
            }
            case 2: {
                ((SecondaryGattCallback) receiver).onBondStateChanged(this.device, this.value);
                break;
            }
            case 3: {
                ((DeviceCallback) receiver).onIntChanged(this.device, this.value);
                break;
            }
            case 4: {
                ((DeviceCallback) receiver).onIntC(this.device, this.value);
                break;
            }
            case 5: {
                ((DeviceCallback) receiver).onIntD(this.device, this.value);
                break;
            }
            default: {
                ((StatusCallback) receiver).onLevel(this.device, this.value);
                break;
            }
        }
    }
}
