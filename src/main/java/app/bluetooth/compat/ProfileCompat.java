package app.bluetooth.compat;

import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;

/**
 * Profile proxy helper: the LE Audio proxy a profile listener was handed.
 */
public final class ProfileCompat {
    private ProfileCompat() {
    }

    public static BluetoothLeAudio toLeAudio(BluetoothProfile proxy) {
        return (BluetoothLeAudio) proxy;
    }
}
