/*
 * Turns BluetoothCallback into a listener with its own event names. Twelve default methods pass a
 * parent event, with its arguments unchanged, to a method declared here. Ten link-level events get
 * empty defaults: device found, SPP and GATT traffic, MTU, volume, block size and disconnection.
 * onConnection, onDiscoveryStatus, onBondStatus and onError repeat the parent's signatures, so
 * they are the same methods and reach implementers directly. An implementer writes only the
 * abstract methods declared here.
 */
package callback;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import voice.BaseCommand;
import voice.BluetoothError;

import java.util.UUID;

/**
 * Listener of the RCSP dispatcher's events as CallbackForwarder takes them: voice status, device
 * and profile states, commands and responses, connect options, adapter and discovery states, data,
 * errors, connections and device switches. The dispatcher tells its listeners BluetoothCallback's
 * events; each is handed to its name here, and the link-level ones are not taken.
 */
public interface BluetoothEventCallback extends BluetoothCallback {
    /**
     * Reached from onReceiveDeviceInfo.
     */
    void onDeviceStatus(BluetoothDevice device, DeviceStatus status);

    void onStatusChanged(BluetoothDevice device, int status);

    void onModeChanged(BluetoothDevice device, int mode);

    void onCommandResponse(BluetoothDevice device, BaseCommand command);

    void onDeviceCommand(BluetoothDevice device, BaseCommand command);

    void onConnectOptions(BluetoothDevice device, ConnectOptions options);

    void onBondStatus(BluetoothDevice device, int status);

    void onProfileStatus(BluetoothDevice device, int status);

    void onAdapterStatus(boolean enabled, boolean hasBle);

    void onDeviceData(BluetoothDevice device, byte[] data);

    void onError(BluetoothError error);

    void onConnection(BluetoothDevice device, int status);

    void onReconnectOptions(BluetoothDevice device, ConnectOptions options);

    void onDiscoveryStatus(boolean isBle, boolean isStart);

    void onRawData(BluetoothDevice device, byte[] data);

    /**
     * No default here calls onDeviceLost.
     */
    void onDeviceLost(BluetoothDevice device);

    void onSwitchDevice(BluetoothDevice device);

    /**
     * A command received from the device goes to onCommandResponse, passed on as the same object.
     */
    @Override
    default void onReceiveCommand(BluetoothDevice device, BaseCommand command) {
        onCommandResponse(device, command);
    }

    /**
     * TWS replies arrive as onDeviceCommand, not onCommandResponse, so code that treats both alike
     * must implement both.
     */
    @Override
    default void onTwsCmdResponse(BluetoothDevice device, BaseCommand command) {
        onDeviceCommand(device, command);
    }

    @Override
    default void onReceiveDeviceInfo(BluetoothDevice device, DeviceStatus info) {
        onDeviceStatus(device, info);
    }

    /**
     * onLevel's value becomes onStatusChanged's status with no conversion.
     */
    @Override
    default void onLevel(BluetoothDevice device, int value) {
        onStatusChanged(device, value);
    }

    /**
     * onResultB's value becomes onModeChanged's mode.
     */
    @Override
    default void onResultB(BluetoothDevice device, int value) {
        onModeChanged(device, value);
    }

    @Override
    default void onReceiveContent(BluetoothDevice device, int value) {
        onProfileStatus(device, value);
    }

    /**
     * Discovery's ConnectOptions go to onConnectOptions, while onReceiveProfile's go to
     * onReconnectOptions, so the two sources stay apart.
     */
    @Override
    default void onDiscovery(BluetoothDevice device, ConnectOptions status) {
        onConnectOptions(device, status);
    }

    @Override
    default void onReceiveProfile(BluetoothDevice device, ConnectOptions value) {
        onReconnectOptions(device, value);
    }

    /**
     * Argument order is kept: the parent's status lands in enabled and isEnabled in hasBle.
     */
    @Override
    default void onBLEStatus(boolean status, boolean isEnabled) {
        onAdapterStatus(status, isEnabled);
    }

    @Override
    default void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        onDeviceData(device, data);
    }

    @Override
    default void onReceiveDataFromDevice(BluetoothDevice device, byte[] data) {
        onRawData(device, data);
    }

    /**
     * RCSP initialisation of a device is reported as onSwitchDevice.
     */
    @Override
    default void onDeviceRcspInit(BluetoothDevice device) {
        onSwitchDevice(device);
    }

    /**
     * Found devices are dropped unless an implementer overrides this.
     */
    @Override
    default void onDeviceFound(BluetoothDevice device) {
    }

    @Override
    default void onReceiveBtVolume(BluetoothDevice device, int volume) {
    }

    @Override
    default void onReceiveSppData(BluetoothDevice device, byte[] data) {
    }

    @Override
    default void onBleDataBlockChanged(BluetoothDevice device, int status, int realBlockSize) {
    }

    @Override
    default void onDeviceDisconnected(BluetoothDevice device, int status) {
    }

    @Override
    default void onMtuChanged(BluetoothDevice device, int mtu) {
    }

    /**
     * GATT traffic has no counterpart here; overriding these empty defaults is the only way to see
     * it.
     */
    @Override
    default void onBleDataReceived(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    @Override
    default void onBleDataWritten(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data,
                                  int status) {
    }

    @Override
    default void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids) {
    }

    @Override
    default void onNotificationStateChanged(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid,
                                            boolean enabled) {
    }
}
