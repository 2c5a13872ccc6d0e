package f5;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Device info by device address: c reads it, i stores it.
 */
public final class i {
    private final ConcurrentHashMap<String, v8.c_2> infos = new ConcurrentHashMap<>();

    public v8.c_2 c(BluetoothDevice device) {
        return device == null ? null : infos.get(device.getAddress());
    }

    public void i(BluetoothDevice device, v8.c_2 info) {
        if (device != null && info != null) {
            infos.put(device.getAddress(), info);
        }
    }
}
