/*
 * Gives every Bluetooth callback an empty default body, so a listener extends this class and
 * overrides only the events it needs. The second group of methods holds the names that the event
 * objects call from dispatch. Each of those forwards straight to one callback, so a subclass that
 * overrides the target also receives the event. Control runs from an event's dispatch, through a
 * forwarding method, into whichever override the subclass supplies. No state is kept here.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import bond.BondProfileInfo;
import callback.BtCallback;
import command.SearchDevParam;
import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import setting.SettingInfo;
import voice.BaseCommand;
import voice.BluetoothError;

public abstract class BtCallbackAdapter extends DeviceCallbackAdapter implements BtCallback {
    /**
     * Empty default that does nothing unless a subclass overrides it. QueuedBtCallback overrides
     * every empty method in this class to queue an event instead.
     */
    @Override
    public void onDeviceStatus(BluetoothDevice dev, DeviceStatus status) {
    }

    @Override
    public void onVolumeLevel(BluetoothDevice dev, int status) {
    }

    @Override
    public void onStateValue(BluetoothDevice dev, int state) {
    }

    @Override
    public void onCommandReceived(BluetoothDevice dev, BaseCommand baseCommand) {
    }

    @Override
    public void onConnectOptions(BluetoothDevice dev, ConnectOptions options) {
    }

    public void onBondProfile(BluetoothDevice dev, BondProfileInfo bondProfileInfo) {
    }

    @Override
    public void onStatusCode(BluetoothDevice dev, int status) {
    }

    @Override
    public void onReasonCode(BluetoothDevice dev, int reason) {
    }

    @Override
    public void onVoiceState(boolean voice, boolean max) {
    }

    @Override
    public void onRawDataReceived(BluetoothDevice dev, byte[] data) {
    }

    public void onConnectionState(BluetoothDevice dev, int state) {
    }

    public void onDeviceFound(BluetoothDevice dev) {
    }

    @Override
    public void onError(BluetoothError error) {
    }

    public void onDeviceData(BluetoothDevice dev, SearchDevParam param) {
    }

    public void onFlagChanged(BluetoothDevice dev, boolean flag) {
    }

    @Override
    public void onControlValue(BluetoothDevice dev, int controlType) {
    }

    @Override
    public void onConnectOptionsChanged(BluetoothDevice dev, ConnectOptions options) {
    }

    @Override
    public void onVoiceStateChanged(boolean voice, boolean max) {
    }

    @Override
    public void onRawDataSent(BluetoothDevice dev, byte[] data) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice dev) {
    }

    @Override
    public void onDeviceReset(BluetoothDevice dev) {
    }

    public void onCommandResponse(BluetoothDevice dev, BaseCommand command) {
    }

    /*
     * The events' dispatch calls the names below; each hands on to the callback above that
     * QueuedBtCallback built the event from, so a listener overrides only those.
     */
    public void onCommand(BluetoothDevice dev, BaseCommand command) {
        onCommandResponse(dev, command);
    }

    public void onCommandAlt(BluetoothDevice dev, BaseCommand command) {
        onCommandReceived(dev, command);
    }

    public void onRawBytes(BluetoothDevice dev, byte[] bytes) {
        // onRawBytes leads to the received-data callback and onRawBytesAlt to the sent-data one.
        // QueuedBtCallback tells the two apart only by DeviceBytesCommand mode 0 and mode 1.
        onRawDataReceived(dev, bytes);
    }

    public void onRawBytesAlt(BluetoothDevice dev, byte[] bytes) {
        onRawDataSent(dev, bytes);
    }

    public void onSettingInfo(BluetoothDevice dev, SettingInfo setting) {
        // Unlike its neighbours, onSettingInfo targets onEventA. DeviceRecordEvent's dispatch
        // sends any kind other than 0 here, so a kind-1 event built by QueuedBtCallback.onEventA
        // comes back to onEventA.
        onEventA(dev, setting);
    }

    public void onFlagsChanged(boolean enabled, boolean notify) {
        // onFlagsChanged and onFlagsReported target onVoiceState and onVoiceStateChanged, which
        // QueuedBtCallback turns into FlagEvent kinds 4 and 5.
        onVoiceState(enabled, notify);
    }

    public void onFlagsReported(boolean enabled, boolean notify) {
        onVoiceStateChanged(enabled, notify);
    }

    public void onDeviceMode(BluetoothDevice dev, int value) {
        // The nine int forwarders, from onDeviceMode down to onDeviceEvent, target in order the
        // callbacks for which QueuedBtCallback builds DeviceEvent kinds 11 through 19. For
        // example, onDeviceLevel leads to onConnectionState, which is kind 14.
        onIntC(dev, value);
    }

    public void onDeviceType(BluetoothDevice dev, int value) {
        onIntChanged(dev, value);
    }

    public void onDeviceProgress(BluetoothDevice dev, int value) {
        onIntD(dev, value);
    }

    public void onDeviceLevel(BluetoothDevice dev, int value) {
        onConnectionState(dev, value);
    }

    public void onDeviceState(BluetoothDevice dev, int value) {
        onControlValue(dev, value);
    }

    public void onDeviceValue(BluetoothDevice dev, int value) {
        onStatusCode(dev, value);
    }

    public void onDeviceNotice(BluetoothDevice dev, int value) {
        onStateValue(dev, value);
    }

    public void onDeviceCode(BluetoothDevice dev, int value) {
        onReasonCode(dev, value);
    }

    public void onDeviceEvent(BluetoothDevice dev, int value) {
        onVolumeLevel(dev, value);
    }

    public void onDeviceRemoved(BluetoothDevice dev) {
        // onDeviceRemoved and onDeviceChanged target onDeviceReset and onDeviceReady, which
        // QueuedBtCallback queues as DeviceOnlyEvent kinds 4 and 5.
        onDeviceReset(dev);
    }

    public void onDeviceChanged(BluetoothDevice dev) {
        onDeviceReady(dev);
    }
}
