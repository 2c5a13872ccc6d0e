package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

/**
 * Events of a classic (BR/EDR) link: connection, A2DP and HFP state, discovered UUIDs and profile
 * services.
 */
public interface BrEdrEventCallback {
    void onBrEdrConnection(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] parcelUuids);

    void onProfileServiceChanged(boolean enabled, int state, BluetoothProfile btProfile);
}
