/*
 * Turns each BluetoothCallback method into a task handed to postTask. The task casts the listener
 * it is given to BluetoothCallback and calls the method of the same name with the same arguments.
 * Every override follows this one form, so a new callback method needs one more override written
 * the same way.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.ParcelUuid;

import app.bluetooth.control.BaseControl;
import app.bluetooth.model.ConnectOptions;
import callback.BluetoothCallback;
import model.DeviceStatus;
import voice.BaseCommand;
import voice.BluetoothError;

import java.util.UUID;

/**
 * A main-thread queue that is itself a BluetoothCallback: each event it is told reaches every
 * registered listener's BluetoothCallback method of the same name. The link's two dispatchers
 * take their callers' other names on top of it.
 */
public abstract class BluetoothCallbackDispatcher extends BaseControl implements BluetoothCallback {
    public BluetoothCallbackDispatcher(final Handler handler) {
        // This class keeps no state of its own; the handler is passed straight to BaseControl.
        super(handler);
    }

    @Override
    public void onError(final BluetoothError error) {
        // The cast assumes every listener is a BluetoothCallback; any other type throws
        // ClassCastException when the task runs.
        postTask(listener -> ((BluetoothCallback) listener).onError(error));
    }

    @Override
    public void onConnection(final BluetoothDevice device, final int status) {
        postTask(listener -> ((BluetoothCallback) listener).onConnection(device, status));
    }

    @Override
    public void onReceiveSppData(final BluetoothDevice device, final byte[] data) {
        // data is captured by reference, not copied, so every listener and the caller share one
        // array, and a change made by one is seen by the rest.
        postTask(listener -> ((BluetoothCallback) listener).onReceiveSppData(device, data));
    }

    @Override
    public void onDeviceFound(final BluetoothDevice device) {
        // Arguments are captured when the method is called, so listeners get the values of that
        // call.
        postTask(listener -> ((BluetoothCallback) listener).onDeviceFound(device));
    }

    @Override
    public void onDeviceRcspInit(final BluetoothDevice device) {
        postTask(listener -> ((BluetoothCallback) listener).onDeviceRcspInit(device));
    }

    @Override
    public void onDiscovery(final BluetoothDevice device, final ConnectOptions status) {
        postTask(listener -> ((BluetoothCallback) listener).onDiscovery(device, status));
    }

    @Override
    public void onDiscoveryStatus(final boolean isBle, final boolean isStart) {
        // Both flags pass through in their given order; nothing here checks how they combine.
        postTask(listener -> ((BluetoothCallback) listener).onDiscoveryStatus(isBle, isStart));
    }

    @Override
    public void onBLEStatus(final boolean status, final boolean isEnabled) {
        postTask(listener -> ((BluetoothCallback) listener).onBLEStatus(status, isEnabled));
    }

    @Override
    public void onLevel(final BluetoothDevice device, final int value) {
        // Integer values are forwarded as given, with no range check.
        postTask(listener -> ((BluetoothCallback) listener).onLevel(device, value));
    }

    @Override
    public void onResultB(final BluetoothDevice device, final int value) {
        postTask(listener -> ((BluetoothCallback) listener).onResultB(device, value));
    }

    @Override
    public void onReceiveDeviceData(final BluetoothDevice device, final byte[] data) {
        // As in onReceiveSppData, the byte array is shared, not copied.
        postTask(listener -> ((BluetoothCallback) listener).onReceiveDeviceData(device, data));
    }

    @Override
    public void onReceiveDeviceInfo(final BluetoothDevice device, final DeviceStatus info) {
        postTask(listener -> ((BluetoothCallback) listener).onReceiveDeviceInfo(device, info));
    }

    @Override
    public void onReceiveCommand(final BluetoothDevice device, final BaseCommand command) {
        // The command object is shared with every listener; a listener that changes it changes
        // what later listeners see.
        postTask(listener -> ((BluetoothCallback) listener).onReceiveCommand(device, command));
    }

    @Override
    public void onReceiveContent(final BluetoothDevice device, final int value) {
        postTask(listener -> ((BluetoothCallback) listener).onReceiveContent(device, value));
    }

    @Override
    public void onReceiveProfile(final BluetoothDevice device, final ConnectOptions value) {
        postTask(listener -> ((BluetoothCallback) listener).onReceiveProfile(device, value));
    }

    @Override
    public void onReceiveBtVolume(final BluetoothDevice device, final int volume) {
        postTask(listener -> ((BluetoothCallback) listener).onReceiveBtVolume(device, volume));
    }

    @Override
    public void onReceiveDataFromDevice(final BluetoothDevice device, final byte[] data) {
        postTask(listener -> ((BluetoothCallback) listener).onReceiveDataFromDevice(device, data));
    }

    @Override
    public void onTwsCmdResponse(final BluetoothDevice device, final BaseCommand command) {
        postTask(listener -> ((BluetoothCallback) listener).onTwsCmdResponse(device, command));
    }

    @Override
    public void onBondStatus(final BluetoothDevice device, final int isEnabled) {
        // The int named isEnabled is forwarded unchanged.
        postTask(listener -> ((BluetoothCallback) listener).onBondStatus(device, isEnabled));
    }

    @Override
    public void onBleDataBlockChanged(final BluetoothDevice device, final int status, final int realBlockSize) {
        postTask(listener -> ((BluetoothCallback) listener).onBleDataBlockChanged(device, status, realBlockSize));
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device, final int status) {
        postTask(listener -> ((BluetoothCallback) listener).onDeviceDisconnected(device, status));
    }

    @Override
    public void onMtuChanged(final BluetoothDevice device, final int mtu) {
        // mtu is passed on as given; nothing here compares it with an earlier value.
        postTask(listener -> ((BluetoothCallback) listener).onMtuChanged(device, mtu));
    }

    @Override
    public void onBleDataReceived(final BluetoothDevice device, final UUID serviceUuid, final UUID characteristicUuid, final byte[] data) {
        // The UUIDs and the array are passed by reference; only the array can be changed by a
        // listener, since UUID is immutable.
        postTask(listener -> ((BluetoothCallback) listener).onBleDataReceived(device, serviceUuid, characteristicUuid, data));
    }

    @Override
    public void onBleDataWritten(final BluetoothDevice device, final UUID serviceUuid, final UUID characteristicUuid, final byte[] data, final int status) {
        postTask(listener -> ((BluetoothCallback) listener).onBleDataWritten(device, serviceUuid, characteristicUuid, data, status));
    }

    @Override
    public void onUuidsFetched(final BluetoothDevice device, final ParcelUuid[] uuids) {
        // The uuids array is shared as well, and a null passed by the caller reaches listeners as
        // null.
        postTask(listener -> ((BluetoothCallback) listener).onUuidsFetched(device, uuids));
    }

    @Override
    public void onNotificationStateChanged(final BluetoothDevice device, final UUID serviceUuid, final UUID characteristicUuid, final boolean enabled) {
        // Like every method here, it only hands the task to postTask; when the listeners run
        // depends on BaseControl.
        postTask(listener -> ((BluetoothCallback) listener).onNotificationStateChanged(device, serviceUuid, characteristicUuid, enabled));
    }
}
