package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import callback.ErrorHandler;
import voice.BaseCommand;
import voice.BluetoothError;

/**
 * The caller's callback of one command sent through an RCSP manager (callback holds that
 * manager): the response or the error is handed on to the caller on the main thread.
 */
public final class DeviceHandle implements ErrorHandler {
    public final Object callback;
    public final int timeout;
    public final ErrorHandler handler;

    public DeviceHandle(RcspManagerBase owner, int timeout, ErrorHandler handler) {
        this.callback = owner;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void onCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        if (handler != null) {
            ((RcspManagerBase) callback).mainHandler.post(() -> handler.onCommandResponse(device, cmd));
        }
    }

    @Override
    public void onError(BluetoothDevice device, BluetoothError error) {
        if (handler != null) {
            ((RcspManagerBase) callback).mainHandler.post(() -> handler.onError(device, error));
        }
    }
}
