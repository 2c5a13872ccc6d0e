package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

/**
 * Events of the Bluetooth profiles: device status and state, fetched UUIDs and profile proxies.
 */
public interface ProfileCallback {
    void onStatusChanged(BluetoothDevice device, int status);

    void onStateChanged(BluetoothDevice device, int state);

    void onStatusUpdated(BluetoothDevice device, int state);

    void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids);

    void onProfileConnection(boolean connected, int profileId, BluetoothProfile proxy);
}
