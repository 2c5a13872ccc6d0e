/*
 * Immutable event that carries only a device and a kind and delivers itself to GATT, LE audio,
 * adapter, listener and control callbacks. GattCallback and LeAudioCallback ignore kind and always
 * get onDeviceReady and onDeviceReleased. BtCallbackAdapter and invoke use kind to pick between
 * found, removed and changed callbacks, each with its own numbering.
 */
package app.bluetooth.control;

import android.bluetooth.BluetoothDevice;

import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import app.bluetooth.dispatch.Invocation;
import callbacks.ControlCallback;
import dispatch.GattEvent;
import dispatch.LeAudioCommand;
import listeners.ConnectionListener;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.callback.LeAudioCallback;
import listeners.SessionListener;

public final class DeviceOnlyEvent implements ListenerNotification, GattEvent, LeAudioCommand, BtEventDispatcher, Invocation {
    public final int kind;
    public final BluetoothDevice device;

    public DeviceOnlyEvent(BluetoothDevice device, int kind) {
        this.kind = kind;
        this.device = device;
    }

    @Override
    public void dispatchTo(GattCallback callback) {
        callback.onDeviceReady(this.device);
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        // Kind 3 means found and 4 removed; any other kind, including the 0 that LorvevelControl
        // passes, is reported as a change.
        switch (this.kind) {
            case 3:
                callback.onDeviceFound(this.device);
                return;
            case 4:
                callback.onDeviceRemoved(this.device);
                return;
            default:
                callback.onDeviceChanged(this.device);
                return;
        }
    }

    @Override
    public void dispatchTo(LeAudioCallback callback) {
        callback.onDeviceReleased(this.device);
    }

    @Override
    public void invoke(Object listener) {
        // Kinds 6 and 7 need a ConnectionListener; 8 and every other kind need a SessionListener.
        // On the SessionListener side the default is onDeviceRemoved, the reverse of the
        // ConnectionListener side, where 6 is removed.
        switch (this.kind) {
            case 6:
                ((ConnectionListener) listener).onDeviceRemoved(this.device);
                return;
            case 7:
                ((ConnectionListener) listener).onDeviceChanged(this.device);
                return;
            case 8:
                ((SessionListener) listener).onDeviceChanged(this.device);
                return;
            default:
                ((SessionListener) listener).onDeviceRemoved(this.device);
                return;
        }
    }

    /**
     * Kind is ignored; LorvevelControl passes 0, but any kind reaches onDeviceReady.
     */
    @Override
    public void notifyListener(Object listener) {
        ((ControlCallback) listener).onDeviceReady(this.device);
    }
}
