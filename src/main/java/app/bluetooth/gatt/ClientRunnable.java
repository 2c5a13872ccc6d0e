package app.bluetooth.gatt;

import android.bluetooth.le.BluetoothLeScanner;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;

/**
 * Work the GATT client posts to its handler: kind 0 moves the task queue on (a connection
 * priority request has no callback), kind 1 starts the LE scan of the connectable check and its
 * poll timer.
 */
public final class ClientRunnable implements Runnable {
    public final GattClient client;
    public final int kind;

    public ClientRunnable(GattClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            client.runNextTask();
            return;
        }
        try {
            BluetoothLeScanner scanner = client.bluetoothAdapter.getBluetoothLeScanner();
            client.scanner = scanner;
            if (scanner != null) {
                ((LorvevelLogger) client.a).d(client.tag, "state = startLeScan");
                scanner.startScan(client.scanCallback);
            }
            client.checkCount = 0;
            client.scanTimer = new Timer();
            client.scanTask = new GattTimeoutTask(client, 1);
            client.scanTimer.schedule(client.scanTask, client.TIME_INTERVAL_OF_BLE_SCAN, client.TIME_INTERVAL_OF_BLE_SCAN);
        } catch (SecurityException e) {
            ((LorvevelLogger) client.a).e(e);
        }
    }
}
