package callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import voice.BaseCommand;
import voice.BluetoothError;

/**
 * Listener of the RCSP dispatcher's events as CallbackForwarder takes them: voice status, device
 * and profile states, commands and responses, connect options, adapter and discovery states, data,
 * errors, connections and device switches.
 */
public interface BluetoothEventCallback {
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

    void onDeviceLost(BluetoothDevice device);

    void onSwitchDevice(BluetoothDevice device);
}
