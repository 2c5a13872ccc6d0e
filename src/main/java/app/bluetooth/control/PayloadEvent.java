/*
 * Immutable notification carrying a BluetoothError. Kind 0, which LorvevelControl.onError creates,
 * delivers it to a ControlCallback; any other kind delivers it to an ErrorCallback. A listener of
 * the other type throws ClassCastException.
 */
package app.bluetooth.control;

import callbacks.ControlCallback;
import callbacks.ErrorCallback;
import voice.BluetoothError;

public final class PayloadEvent implements ListenerNotification {
    public final int kind;
    public final BluetoothError payload;

    public PayloadEvent(BluetoothError bluetoothError, int kind) {
        this.kind = kind;
        this.payload = bluetoothError;
    }

    @Override
    public final void notifyListener(Object listener) {
        switch (this.kind) {
            case 0:
                ((ControlCallback) listener).onError(this.payload);
                return;
            default:
                ((ErrorCallback) listener).onError(this.payload);
                return;
        }
    }
}
