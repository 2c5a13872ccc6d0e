/*
 * Stops a BLE scan that uses the held callback. stopScan does nothing unless scanning is true, and
 * clears the flag first, so repeated calls reach the adapter at most once.
 */
package audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

/**
 * The BLE scan of the JieLi SDK for headsets: stopScan ends a running scan.
 */
public class AudioDeviceScanner {
    public final BluetoothAdapter adapter;
    public final ScanCallback callback;
    public boolean scanning;

    public AudioDeviceScanner(BluetoothAdapter adapter, ScanCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off; scanning stays cleared even
        // then.
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }
}
