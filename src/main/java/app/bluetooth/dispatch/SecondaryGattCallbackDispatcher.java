/*
 * Adapts SecondaryGattCallback onto the inherited BluetoothCallbackDispatcher, mostly by wrapping
 * each notification in a tagged event for postTask. Its int callbacks split two ways.
 * onServicesChanged, onConnectionStatus and onBondStateChanged post a DeviceInvocation whose
 * opcodes 1, 0 and 2 call the same SecondaryGattCallback method back on the receiver.
 * onDeviceStateChanged and onConnectionStateChanged post DeviceEvent tags 28 and 29. Command
 * responses skip the queue and go straight to onReceiveCommand.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import app.bluetooth.control.DeviceOnlyEvent;
import app.bluetooth.control.FlagEvent;
import app.callback2.DeviceBytesCommand;
import app.callback2.DeviceCommand;
import app.callback2.DeviceFlagCommand;
import dispatch.DeviceProfileEvent;

import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import gatt.SecondaryGattCallback;
import voice.BaseCommand;
import voice.BluetoothError;

public final class SecondaryGattCallbackDispatcher extends BluetoothCallbackDispatcher implements SecondaryGattCallback {
    public SecondaryGattCallbackDispatcher(final Handler handler) {
        super(handler);
    }

    @Override
    public void onCommandSent(final BluetoothDevice device, final BaseCommand command) {
        // Tag 5 is used here, where GattCallbackDispatcher uses 2 for the same callback.
        postTask(new DeviceCommand(device, command, 5));
    }

    @Override
    public void onCommandResponse(final BluetoothDevice device, final BaseCommand command) {
        // Called directly rather than posted, and onPhyUpdated below takes the same path.
        onReceiveCommand(device, command);
    }

    @Override
    public void onEnabledChanged(final boolean value1, final boolean value2) {
        postTask(new FlagEvent(9, value1, value2));
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        // Disconnect is DeviceOnlyEvent tag 9, and connect below is tag 8.
        postTask(new DeviceOnlyEvent(device, 9));
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        postTask(new DeviceOnlyEvent(device, 8));
    }

    @Override
    public void onAvailabilityChanged(final boolean value1, final boolean value2) {
        // onAvailabilityChanged takes FlagEvent tag 8 and onEnabledChanged takes tag 9.
        postTask(new FlagEvent(8, value1, value2));
    }

    @Override
    public void onDeviceStatus(final BluetoothDevice device, final DeviceStatus status) {
        postTask(new DeviceFlagCommand(device, status, 2));
    }

    @Override
    public void onConnectRequested(final BluetoothDevice device, final ConnectOptions options) {
        // Requested is tag 7 and completed is tag 6, where GattCallbackDispatcher uses 4 and 5 for
        // the same pair.
        postTask(new DeviceProfileEvent(device, options, 7));
    }

    @Override
    public void onConnectCompleted(final BluetoothDevice device, final ConnectOptions options) {
        postTask(new DeviceProfileEvent(device, options, 6));
    }

    @Override
    public void onDataSent(final BluetoothDevice device, final byte[] data) {
        postTask(new DeviceBytesCommand(device, 5, data));
    }

    @Override
    public void onDataReceived(final BluetoothDevice device, final byte[] data) {
        postTask(new DeviceBytesCommand(device, 6, data));
    }

    @Override
    public void onError(final BluetoothError error) {
        super.onError(error);
    }

    @Override
    public void onServicesChanged(final BluetoothDevice device, final int value) {
        // Opcode 1 maps to DeviceInvocation's onServicesChanged branch, so the receiver must be a
        // SecondaryGattCallback.
        postTask(new DeviceInvocation(device, value, 1));
    }

    @Override
    public void onDeviceStateChanged(final BluetoothDevice device, final int value) {
        // Written with its full package because DeviceEvent is not imported in this file.
        postTask(new app.bluetooth.control.DeviceEvent(device, value, 28));
    }

    @Override
    public void onConnectionStatus(final BluetoothDevice device, final int value) {
        // Opcode 0 routes back to SecondaryGattCallback.onConnectionStatus.
        postTask(new DeviceInvocation(device, value, 0));
    }

    @Override
    public void onConnectionStateChanged(final BluetoothDevice device, final int value) {
        postTask(new app.bluetooth.control.DeviceEvent(device, value, 29));
    }

    @Override
    public void onBondStateChanged(final BluetoothDevice device, final int value) {
        // Opcode 2 calls onBondStateChanged back on a SecondaryGattCallback receiver.
        postTask(new DeviceInvocation(device, value, 2));
    }

    /*
     * RcspDispatcher's names for what it takes from the link: errors, voice data and status, other
     * data, the responses and the device's own commands.
     */
    public void onAdvertisingEvent(final BluetoothError error) {
        onError(error);
    }

    public void onValueRead(final BluetoothDevice device, final byte[] data) {
        // Raw bytes go to onReceiveDeviceData, while onIndicationReceived below uses
        // onReceiveDataFromDevice.
        onReceiveDeviceData(device, data);
    }

    public void onServiceDiscovered(final BluetoothDevice device, final DeviceStatus status) {
        onReceiveDeviceInfo(device, status);
    }

    public void onIndicationReceived(final BluetoothDevice device, final byte[] data) {
        onReceiveDataFromDevice(device, data);
    }

    public void onPhyUpdated(final BluetoothDevice device, final BaseCommand command) {
        onReceiveCommand(device, command);
    }

    public void onPhyRead(final BluetoothDevice device, final BaseCommand command) {
        // Unlike onPhyUpdated, this one goes to onTwsCmdResponse.
        onTwsCmdResponse(device, command);
    }
}
