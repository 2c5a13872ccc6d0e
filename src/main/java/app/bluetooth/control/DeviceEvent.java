/*
 * Immutable event carrying a device, an int value and a kind, able to deliver itself to several
 * callback and listener types. Each dispatch method reads kind against its own numbering:
 * GattCallback uses 7, BtCallbackAdapter 11 to 18, invoke 20 to 28 and notifyListener 0 to 2. An
 * unmatched kind falls to that method's default callback instead of failing. The same kind can
 * therefore mean different callbacks depending on which dispatch path delivers the event.
 */
package app.bluetooth.control;

import android.bluetooth.BluetoothDevice;

import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import app.bluetooth.dispatch.Invocation;
import callbacks.ControlCallback;
import dispatch.AudioEvent;
import dispatch.GattEvent;
import dispatch.LeAudioCommand;
import dispatch.ProfileEvent;
import listeners.ConnectionListener;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.callback.AudioCallback;
import app.bluetooth.callback.LeAudioCallback;
import listeners.SessionListener;
import app.bluetooth.callback.ProfileCallback;

public final class DeviceEvent implements ListenerNotification, ProfileEvent, GattEvent, AudioEvent, LeAudioCommand, BtEventDispatcher, Invocation {
    public final int kind;
    public final BluetoothDevice device;
    public final int value;

    public DeviceEvent(BluetoothDevice bluetoothDevice, int value, int kind) {
        this.kind = kind;
        this.device = bluetoothDevice;
        this.value = value;
    }

    @Override
    public void dispatchTo(GattCallback callback) {
        // Kind 7 reports a connection state change; any other kind, including the 11 to 28 ranges
        // used elsewhere, is delivered as an MTU change.
        switch (this.kind) {
            case 7:
                callback.onConnectionStateChanged(this.device, this.value);
                return;
            default:
                callback.onMtuChanged(this.device, this.value);
                return;
        }
    }

    @Override
    public void dispatchTo(AudioCallback callback) {
        // Kind is ignored, so every DeviceEvent reaches onVolumeChanged here.
        callback.onVolumeChanged(this.device, this.value);
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        // Kinds 11 to 18 each map to one method; for example, kind 14 with value 3 calls
        // onDeviceLevel(device, 3). Any kind outside that range, such as 7 or 20, lands in
        // onDeviceEvent.
        switch (this.kind) {
            case 11:
                callback.onDeviceMode(this.device, this.value);
                return;
            case 12:
                callback.onDeviceType(this.device, this.value);
                return;
            case 13:
                callback.onDeviceProgress(this.device, this.value);
                return;
            case 14:
                callback.onDeviceLevel(this.device, this.value);
                return;
            case 15:
                callback.onDeviceState(this.device, this.value);
                return;
            case 16:
                callback.onDeviceValue(this.device, this.value);
                return;
            case 17:
                callback.onDeviceNotice(this.device, this.value);
                return;
            case 18:
                callback.onDeviceCode(this.device, this.value);
                return;
            default:
                callback.onDeviceEvent(this.device, this.value);
                return;
        }
    }

    @Override
    public void dispatchTo(LeAudioCallback callback) {
        // Kind is ignored, so this always delivers onStateChanged with the stored value.
        callback.onStateChanged(this.device, this.value);
    }

    @Override
    public void dispatchTo(ProfileCallback callback) {
        // Only kinds 4 and 5 have their own callbacks; all others deliver onStatusChanged.
        switch (this.kind) {
            case 4:
                callback.onStateChanged(this.device, this.value);
                return;
            case 5:
                callback.onStatusUpdated(this.device, this.value);
                return;
            default:
                callback.onStatusChanged(this.device, this.value);
                return;
        }
    }

    @Override
    public void invoke(Object listener) {
        // The cast depends on kind. Kinds 20 to 27 require a ConnectionListener, while 28 and
        // every other kind require a SessionListener. Passing the other listener type throws
        // ClassCastException before any callback runs.
        switch (this.kind) {
            case 20:
                ((ConnectionListener) listener).onDeviceIndex(this.device, this.value);
                return;
            case 21:
                ((ConnectionListener) listener).onDeviceValue(this.device, this.value);
                return;
            case 22:
                ((ConnectionListener) listener).onDeviceRole(this.device, this.value);
                return;
            case 23:
                ((ConnectionListener) listener).onDeviceNotice(this.device, this.value);
                return;
            case 24:
                ((ConnectionListener) listener).onDeviceEvent(this.device, this.value);
                return;
            case 25:
                ((ConnectionListener) listener).onDeviceReply(this.device, this.value);
                return;
            case 26:
                ((ConnectionListener) listener).onDeviceState(this.device, this.value);
                return;
            case 27:
                ((ConnectionListener) listener).onDeviceCode(this.device, this.value);
                return;
            case 28:
                ((SessionListener) listener).onDeviceValue(this.device, this.value);
                return;
            default:
                ((SessionListener) listener).onDeviceEvent(this.device, this.value);
                return;
        }
    }

    @Override
    public void notifyListener(Object listener) {
        // LorvevelControl creates kinds 0 to 3 here: 0 state, 1 result, 2 code, 3 value. An unknown
        // kind also reaches onDeviceValue.
        switch (this.kind) {
            case 0:
                ((ControlCallback) listener).onDeviceState(this.device, this.value);
                return;
            case 1:
                ((ControlCallback) listener).onDeviceResult(this.device, this.value);
                return;
            case 2:
                ((ControlCallback) listener).onDeviceCode(this.device, this.value);
                return;
            default:
                ((ControlCallback) listener).onDeviceValue(this.device, this.value);
                return;
        }
    }
}
