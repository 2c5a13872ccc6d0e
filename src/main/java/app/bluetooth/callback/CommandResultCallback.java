package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.ChannelHandler;
import app.bluetooth.model.DeviceState;

import callback.ErrorHandler;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import response.MtuInfo;

import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Callback of a command the connection manager sends while it connects; the kind picks the
 * command. Kind 3, the pairing settings (opcode 0xD5): a successful reply's MTU becomes the
 * device's send MTU.
 */
public final class CommandResultCallback implements ErrorHandler {
    public final Object owner;
    public final int kind;

    public CommandResultCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        if (kind == 3 && cmd.status == 0 && cmd.payload instanceof MtuInfo) {
            ChannelHandler store = ChannelHandler.getInstance();
            DeviceState state = store.getDeviceEntry(device);
            if (state == null) {
                state = new DeviceState();
            }
            state.sendMtu = ((MtuInfo) cmd.payload).mtu;
            state.pendingTask = (MtuInfo) cmd.payload;
            store.putDevice(device, state);
        }
    }

    @Override
    public void onError(BluetoothDevice device, BluetoothError error) {
        JL_Log.w("Bluetooth_Rcsp", "-CommandResultCallback- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", " + error);
    }
}
