/*
 * Builds string keys from a device address and two ints joined by hyphens, and holds an empty raw
 * HashMap; the constructor ignores kind.
 */
package app.bluetooth.control;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Locale;

public final class DeviceKeyCache {
    public final HashMap cache;

    public DeviceKeyCache(int kind) {
        this.cache = new HashMap();
    }

    /**
     * A device at AA:BB:CC:DD:EE:FF with 1 and 2 gives "AA:BB:CC:DD:EE:FF-1-2"; a null device uses
     * a fixed placeholder address instead of throwing.
     */
    public static String buildKey(BluetoothDevice bluetoothDevice, int first, int second) {
        String address = bluetoothDevice == null ? "00:00:00:00:00:00" : bluetoothDevice.getAddress();
        Locale locale = Locale.ENGLISH;
        return address + "-" + first + "-" + second;
    }
}
