/*
 * Adapts the legacy BLE scan callback to one of two owners, chosen by kind: 0 sends each hit to a
 * DeviceScanner, and any other value sends it to an AudioSearchState.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.audio.search.AudioSearchState;

public final class LeScanForwarder implements BluetoothAdapter.LeScanCallback {
    // Selects which owner type the target holds
    public final int kind;
    public final Object target;

    public LeScanForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        switch (kind) {
            case 0:
                ((DeviceScanner) target).onDeviceFound(device, rssi, scanRecord, true);
                break;
            default:
                ((AudioSearchState) target).handleFoundDevice(device, rssi, scanRecord, true);
                break;
        }
    }
}
