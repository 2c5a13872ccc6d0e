/*
 * Adapts GattCallback and a second set of connection-manager callbacks onto the inherited
 * BluetoothCallbackDispatcher. Most GattCallback overrides wrap their arguments in a tagged event
 * and hand it to postTask. A few call an inherited handler directly, as onDeviceConnected and
 * onConnectionStatus do, or go straight to the superclass, as onNotificationStateChanged, onError
 * and onUuidsFetched do. The lower methods only rename, each forwarding to another handler and
 * sometimes dropping an argument. Where both dispatchers post the same class for the same
 * callback, the tags here differ from SecondaryGattCallbackDispatcher's.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.ParcelUuid;

import app.bluetooth.control.DeviceEvent;
import app.bluetooth.control.DeviceOnlyEvent;
import app.bluetooth.control.FlagEvent;
import app.callback2.DeviceBytesCommand;
import app.callback2.DeviceCommand;
import app.callback2.DeviceFlagCommand;
import dispatch.BondStateEvent;
import dispatch.DeviceProfileEvent;
import dispatch.DeviceUuidsEvent;
import dispatch.GattReadEvent;
import dispatch.GattWriteEvent;
import dispatch.NotifyEnableEvent;
import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import gatt.GattCallback;
import voice.BaseCommand;
import voice.BluetoothError;

import java.util.UUID;

public final class GattCallbackDispatcher extends BluetoothCallbackDispatcher implements GattCallback {
    public GattCallbackDispatcher(final Handler handler) {
        super(handler);
    }

    @Override
    public void onCommandSent(final BluetoothDevice device, final BaseCommand command) {
        postTask(new DeviceCommand(device, command, 2));
    }

    @Override
    public void onCommandResponse(final BluetoothDevice device, final BaseCommand command) {
        postTask(new DeviceCommand(device, command, 3));
    }

    @Override
    public void onEnabledChanged(final boolean value1, final boolean value2) {
        // onEnabledChanged and onAvailabilityChanged share FlagEvent with tags 6 and 7. Here the
        // tag comes first, unlike the device-first order of the other events.
        postTask(new FlagEvent(6, value1, value2));
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        // Disconnection is queued as DeviceOnlyEvent tag 6, but connection below is not queued at
        // all.
        postTask(new DeviceOnlyEvent(device, 6));
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        // Runs the inherited onDeviceRcspInit directly rather than posting an event, unlike the
        // matching disconnect callback above.
        onDeviceRcspInit(device);
    }

    @Override
    public void onAvailabilityChanged(final boolean value1, final boolean value2) {
        postTask(new FlagEvent(7, value1, value2));
    }

    @Override
    public void onDeviceStatus(final BluetoothDevice device, final DeviceStatus status) {
        // Tag 1 is used here, while SecondaryGattCallbackDispatcher posts the same
        // DeviceFlagCommand with tag 2.
        postTask(new DeviceFlagCommand(device, status, 1));
    }

    @Override
    public void onConnectRequested(final BluetoothDevice device, final ConnectOptions options) {
        // Requested and completed connects share DeviceProfileEvent as tags 4 and 5.
        postTask(new DeviceProfileEvent(device, options, 4));
    }

    @Override
    public void onConnectCompleted(final BluetoothDevice device, final ConnectOptions options) {
        postTask(new DeviceProfileEvent(device, options, 5));
    }

    @Override
    public void onNotificationStateChanged(final BluetoothDevice device, final UUID uuid1, final UUID uuid2, final boolean value) {
        // Goes straight to the superclass, and onBleNotificationStatus below ends up here too.
        super.onNotificationStateChanged(device, uuid1, uuid2, value);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothDevice device, final UUID uuid1, final UUID uuid2, final byte[] data, final int value) {
        postTask(new GattWriteEvent(device, uuid1, uuid2, data, value));
    }

    @Override
    public void onDataSent(final BluetoothDevice device, final byte[] data) {
        // The three byte callbacks use DeviceBytesCommand tags 4 (sent), 3 (received) and 2
        // (written). The tag sits between the device and the data.
        postTask(new DeviceBytesCommand(device, 4, data));
    }

    @Override
    public void onDataReceived(final BluetoothDevice device, final byte[] data) {
        postTask(new DeviceBytesCommand(device, 3, data));
    }

    @Override
    public void onDataWritten(final BluetoothDevice device, final byte[] data) {
        postTask(new DeviceBytesCommand(device, 2, data));
    }

    @Override
    public void onCharacteristicRead(final BluetoothDevice device, final UUID uuid1, final UUID uuid2, final byte[] data) {
        postTask(new GattReadEvent(device, uuid1, uuid2, data));
    }

    @Override
    public void onStateTransition(final BluetoothDevice device, final int value1, final int value2) {
        // Uses the same BondStateEvent class as ClientCallbackDispatcher.onIntPair, told apart by
        // tag 2 versus 3.
        postTask(new BondStateEvent(device, value1, value2, 2));
    }

    @Override
    public void onError(final BluetoothError error) {
        super.onError(error);
    }

    @Override
    public void onServicesChanged(final BluetoothDevice device, final int value) {
        // Each int callback below posts a DeviceEvent and differs only by tag, from 27 down to 20.
        postTask(new DeviceEvent(device, value, 27));
    }

    @Override
    public void onModeChanged(final BluetoothDevice device, final int value) {
        postTask(new DeviceEvent(device, value, 25));
    }

    @Override
    public void onConnectionStateChanged(final BluetoothDevice device, final int value) {
        postTask(new DeviceEvent(device, value, 24));
    }

    @Override
    public void onBondStateChanged(final BluetoothDevice device, final int value) {
        postTask(new DeviceEvent(device, value, 23));
    }

    @Override
    public void onProfileStateChanged(final BluetoothDevice device, final int value) {
        postTask(new DeviceEvent(device, value, 22));
    }

    @Override
    public void onDeviceStateChanged(final BluetoothDevice device, final int value) {
        postTask(new DeviceEvent(device, value, 21));
    }

    @Override
    public void onStatusChanged(final BluetoothDevice device, final int value) {
        postTask(new DeviceEvent(device, value, 20));
    }

    @Override
    public void onConnectionStatus(final BluetoothDevice device, final int value) {
        // Handled by the inherited onConnection directly, without an event.
        onConnection(device, value);
    }

    @Override
    public void onUuidsFetched(final BluetoothDevice device, final ParcelUuid[] array) {
        // onDeviceUuidsDiscovery forwards here, so both paths share the superclass handling.
        super.onUuidsFetched(device, array);
    }

    /*
     * The connection manager's names (its SPP, BLE and classic callbacks, scanner and ACL
     * receiver), each handed to the BluetoothCallback event it is.
     */
    public void onAdvertisingEvent(final BluetoothError error) {
        // Goes through this class's onError, which defers to the superclass.
        onError(error);
    }

    public void onPairingRequest(final BluetoothDevice device, final int state) {
        // The int is passed as the bond status to the inherited onBondStatus.
        onBondStatus(device, state);
    }

    public void onSppConnection(final BluetoothDevice device, final int status) {
        // The SPP, BLE and BR/EDR connection callbacks all map to the two-argument
        // onDeviceDisconnected, not the one-argument override above. The status is kept, but which
        // of the three link types reported it is not.
        onDeviceDisconnected(device, status);
    }

    public void onBleConnection(final BluetoothDevice device, final int status) {
        onDeviceDisconnected(device, status);
    }

    public void onBrEdrConnection(final BluetoothDevice device, final int status) {
        onDeviceDisconnected(device, status);
    }

    public void onSppDataNotify(final BluetoothDevice device, final byte[] data) {
        onReceiveSppData(device, data);
    }

    public void onBleDataNotify(final BluetoothDevice device, final UUID service, final UUID characteristic, final byte[] data) {
        onBleDataReceived(device, service, characteristic, data);
    }

    public void onBleWriteStatus(final BluetoothDevice device, final UUID service, final UUID characteristic, final byte[] data, final int status) {
        onBleDataWritten(device, service, characteristic, data, status);
    }

    public void onBleNotificationStatus(final BluetoothDevice device, final UUID service, final UUID characteristic, final boolean enabled) {
        // Lands in the override above, which calls the superclass.
        onNotificationStateChanged(device, service, characteristic, enabled);
    }

    public void onBleMtuChanged(final BluetoothDevice device, final int mtu, final int status) {
        // Only the MTU is forwarded, and the status argument is dropped.
        onMtuChanged(device, mtu);
    }

    public void onDeviceUuidsDiscovery(final BluetoothDevice device, final ParcelUuid[] uuids) {
        onUuidsFetched(device, uuids);
    }

    public void onA2dpStatus(final BluetoothDevice device, final int status) {
        // A2DP and HFP status both go to onReceiveContent, with nothing telling them apart.
        onReceiveContent(device, status);
    }

    public void onHfpStatus(final BluetoothDevice device, final int status) {
        onReceiveContent(device, status);
    }

    public void prepareDevice(final BluetoothDevice device) {
        onDeviceFound(device);
    }

    public void onConnectDevice(final BluetoothDevice device, final ConnectOptions options) {
        onDiscovery(device, options);
    }

    public void onDeviceChanged(final BluetoothDevice device, final ConnectOptions options) {
        onReceiveProfile(device, options);
    }

    public void onAdapterStatus(final boolean enabled, final boolean hasBle) {
        onBLEStatus(enabled, hasBle);
    }
}
