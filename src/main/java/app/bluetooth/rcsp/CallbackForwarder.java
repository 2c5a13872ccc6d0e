/*
 * Receives Bluetooth events from the dispatcher's commandSender, where BluetoothRcspManager
 * registers it, and passes each one to the manager's sessionRegistry, often under a different
 * method name. Most methods are a single call. onDeviceCommand also answers one kind of search
 * command by reusing and resending it. onConnection and onSwitchDevice follow the state report
 * with updateDeviceState, so sessionRegistry can also get onDeviceReady.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import app.callback2.QueuedBtCallback;
import callback.BluetoothEventCallback;
import command.SearchDevParam;
import command.SearchDevResetParam;
import voice.RawPayload;
import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import request.SearchDevCommand;
import voice.BaseCommand;
import voice.BluetoothError;

public final class CallbackForwarder implements BluetoothEventCallback {

    public final BluetoothRcspManager manager;

    public CallbackForwarder(BluetoothRcspManager bluetoothRcspManager) {
        this.manager = bluetoothRcspManager;
    }

    @Override
    public final void onDeviceStatus(BluetoothDevice bluetoothDevice, DeviceStatus deviceStatus) {
        this.manager.sessionRegistry.onDeviceStatus(bluetoothDevice, deviceStatus);
    }

    @Override
    public final void onStatusChanged(BluetoothDevice bluetoothDevice, int i) {
        this.manager.sessionRegistry.onVolumeLevel(bluetoothDevice, i);
    }

    @Override
    public final void onModeChanged(BluetoothDevice bluetoothDevice, int i) {
        this.manager.sessionRegistry.onStateValue(bluetoothDevice, i);
    }

    @Override
    public final void onCommandResponse(BluetoothDevice bluetoothDevice, BaseCommand baseCommand) {
        this.manager.sessionRegistry.onCommandResponse(bluetoothDevice, baseCommand);
    }

    /**
     * Every incoming command goes to onCommandReceived first, before any opCode-specific handling.
     */
    @Override
    public final void onDeviceCommand(BluetoothDevice bluetoothDevice, BaseCommand baseCommand) {
        BluetoothRcspManager bluetoothRcspManager = this.manager;
        QueuedBtCallback queuedBtCallback = bluetoothRcspManager.sessionRegistry;
        queuedBtCallback.onCommandReceived(bluetoothDevice, baseCommand);
        // opCode 25 is handled as a SearchDevCommand. A command with that opCode but of another
        // class makes the cast throw ClassCastException.
        if (baseCommand.opCode == 25) {
            SearchDevCommand searchDevCommand = (SearchDevCommand) baseCommand;
            SearchDevParam searchDevParam = (SearchDevParam) searchDevCommand.param;
            // A null param skips onDeviceData, but the type check below still runs.
            if (searchDevParam != null) {
                queuedBtCallback.onDeviceData(bluetoothDevice, searchDevParam);
            }
            // Type 2 gets a reply built from the same object: payload becomes RawPayload(0) and
            // param a new SearchDevResetParam, then it is sent with sendCommandResponse.
            // onDeviceData already received the old param through the local variable. A listener
            // that kept baseCommand from onCommandReceived will see the replaced fields.
            if (searchDevCommand.type == 2) {
                searchDevCommand.payload = new RawPayload(0);
                searchDevCommand.param = new SearchDevResetParam();
                bluetoothRcspManager.connection.sendCommandResponse(bluetoothDevice, searchDevCommand);
            }
        }
    }

    @Override
    public final void onConnectOptions(BluetoothDevice bluetoothDevice, ConnectOptions connectOptions) {
        this.manager.sessionRegistry.onConnectOptions(bluetoothDevice, connectOptions);
    }

    @Override
    public final void onBondStatus(BluetoothDevice bluetoothDevice, int i) {
        this.manager.sessionRegistry.onStatusCode(bluetoothDevice, i);
    }

    @Override
    public final void onProfileStatus(BluetoothDevice bluetoothDevice, int i) {
        this.manager.sessionRegistry.onReasonCode(bluetoothDevice, i);
    }

    @Override
    public final void onAdapterStatus(boolean z, boolean z2) {
        this.manager.sessionRegistry.onVoiceState(z, z2);
    }

    /**
     * Incoming bytes go to onRawDataReceived, while onRawData below goes to onRawDataSent, so the
     * two byte callbacks must not be swapped.
     */
    @Override
    public final void onDeviceData(BluetoothDevice bluetoothDevice, byte[] bArr) {
        this.manager.sessionRegistry.onRawDataReceived(bluetoothDevice, bArr);
    }

    @Override
    public final void onError(BluetoothError bluetoothError) {
        this.manager.sessionRegistry.onError(bluetoothError);
    }

    @Override
    public final void onConnection(BluetoothDevice bluetoothDevice, int i) {
        BluetoothRcspManager bluetoothRcspManager = this.manager;
        bluetoothRcspManager.sessionRegistry.onConnectionState(bluetoothDevice, i);
        // Connection state 1 triggers a readiness check after the state report. Example: with
        // session bleState 0 and sppState 1, onConnectionState runs first, then onDeviceReady.
        if (i == 1) {
            bluetoothRcspManager.updateDeviceState(bluetoothDevice);
        }
    }

    @Override
    public final void onReconnectOptions(BluetoothDevice bluetoothDevice, ConnectOptions connectOptions) {
        this.manager.sessionRegistry.onConnectOptionsChanged(bluetoothDevice, connectOptions);
    }

    @Override
    public final void onDiscoveryStatus(boolean z, boolean z2) {
        this.manager.sessionRegistry.onVoiceStateChanged(z, z2);
    }

    @Override
    public final void onRawData(BluetoothDevice bluetoothDevice, byte[] bArr) {
        this.manager.sessionRegistry.onRawDataSent(bluetoothDevice, bArr);
    }

    @Override
    public final void onDeviceLost(BluetoothDevice bluetoothDevice) {
        this.manager.sessionRegistry.onDeviceReset(bluetoothDevice);
    }

    /**
     * Unlike onConnection, the readiness check here runs on every switch, after onDeviceFound.
     */
    @Override
    public final void onSwitchDevice(BluetoothDevice bluetoothDevice) {
        BluetoothRcspManager bluetoothRcspManager = this.manager;
        bluetoothRcspManager.sessionRegistry.onDeviceFound(bluetoothDevice);
        bluetoothRcspManager.updateDeviceState(bluetoothDevice);
    }
}
