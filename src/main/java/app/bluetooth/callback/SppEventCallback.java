package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Events of an SPP link: connection, a changed device and received data.
 */
public interface SppEventCallback {
    void onSppConnection(BluetoothDevice device, int status);

    void onSppDeviceChanged(BluetoothDevice device);

    void onSppDataNotify(BluetoothDevice device, UUID sppUuid, byte[] recvData);
}
