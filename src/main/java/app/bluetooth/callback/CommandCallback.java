package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.browse.BluetoothSessionManager;
import callback.ErrorHandler;
import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Told the outcome of a file-browse command. Kind 14 (owner: the session manager) reports a path
 * request the device refused, or that failed, as a browse error; the three-argument form hands
 * the outcome on to the callback it wraps.
 */
public final class CommandCallback implements ErrorHandler {
    public final Object owner;
    public final Object extra;
    public final ErrorHandler callback;
    public final int kind;

    public CommandCallback(Object owner, int kind) {
        this.owner = owner;
        this.extra = null;
        this.callback = null;
        this.kind = kind;
    }

    public CommandCallback(Object owner, Object extra, ErrorHandler callback) {
        this.owner = owner;
        this.extra = extra;
        this.callback = callback;
        this.kind = -1;
    }

    @Override
    public void onCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        if (callback != null) {
            callback.onCommandResponse(device, cmd);
        } else if (kind == 14 && cmd != null && cmd.status != 0) {
            ((BluetoothSessionManager) owner).notifyError(cmd.status);
        }
    }

    @Override
    public void onError(BluetoothDevice device, BluetoothError error) {
        if (callback != null) {
            callback.onError(device, error);
        } else if (kind == 14) {
            ((BluetoothSessionManager) owner).notifyError(error == null ? -1 : error.code);
        }
    }
}
