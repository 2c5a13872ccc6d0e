package m8;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The connection-history manager as the per-device store uses it: finds a device's history entry
 * and saves an updated one. The manager registers itself in INSTANCE when it is created.
 */
public interface g_2 {
    AtomicReference<g_2> INSTANCE = new AtomicReference<>();

    static g_2 f() {
        return INSTANCE.get();
    }

    HistoryBluetoothDevice a(BluetoothDevice device);

    void l(HistoryBluetoothDevice device);
}
