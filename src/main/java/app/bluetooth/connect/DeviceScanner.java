/*
 * Tracks a BLE scan and a classic discovery and collects the connectable devices found. Results
 * come into onDeviceFound, which files each one by whether a BLE scan is flagged as running.
 * stopBLEScan and stopDeviceScan cancel their 1011 or 1022 message and stop the radio work only
 * when their flag is set. release stops both searches, clears state and listeners, and unregisters
 * the adapter-state receiver.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bluetooth.callback.ConnectionEventCallback;
import app.bluetooth.model.ConnectConfig;
import voice.BluetoothError;

/**
 * Device search of the RCSP library: the BLE scan (ScanCallbackForwarder / LeScanForwarder
 * kind 0) and the classic discovery, their timeouts (ScanMessageHandler kind 0: 1011, 1022), the
 * devices each found, and the connection-event listeners that hear scan errors.
 */
public final class DeviceScanner {
    /** The listeners of connection events and scan errors. */
    public static final class Notifier {
        public final ArrayList<ConnectionEventCallback> listeners = new ArrayList<>();

        public void onError(BluetoothError error) {
            for (ConnectionEventCallback listener : new ArrayList<>(listeners)) listener.onError(error);
        }
    }

    public final Context context;
    public ConnectConfig config;
    public final Handler handler;
    public final Notifier notifier = new Notifier();
    /**
     * One instance for the scanner's whole life, because stopScan must get the same callback
     * object the scan was started with.
     */
    public final ScanCallbackForwarder scanCallback = new ScanCallbackForwarder(this, 0);
    /** 1 = BLE scan, 0 = classic discovery. */
    public volatile int scanType;
    public volatile boolean bleScanning;
    public volatile boolean edrDiscovering;
    /**
     * Copy-on-write lists, so other threads can read them while results are added without taking a
     * lock.
     */
    public final List<BluetoothDevice> bleDevices = new CopyOnWriteArrayList<>();
    public final List<BluetoothDevice> classicDevices = new CopyOnWriteArrayList<>();
    private AclReceiver adapterReceiver;

    public DeviceScanner(Context context, ConnectConfig config, ConnectionEventCallback listener) {
        this.context = context;
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper(), new ScanMessageHandler(this, 0));
        if (listener != null) notifier.listeners.add(listener);
        adapterReceiver = new AclReceiver(this, 1);
        context.registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord, boolean connectable) {
        // Null devices and non-connectable results are never collected.
        if (device == null || !connectable) return;
        // While bleScanning is true a result goes to bleDevices; at any other time it goes to
        // classicDevices.
        List<BluetoothDevice> found = bleScanning ? bleDevices : classicDevices;
        // Duplicates are skipped by BluetoothDevice equality, which compares addresses, so each
        // device is added and logged once.
        if (!found.contains(device)) {
            found.add(device);
            JL_Log.d("Bluetooth_Rcsp", "-onDeviceFound- " + BluetoothUtil.printBtDeviceInfo(device) + ", rssi : " + rssi);
        }
    }

    public void stopBLEScan() {
        handler.removeMessages(1011);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // The flag is cleared even when the stop call is skipped for lack of an adapter, a scanner
        // or the permission.
        if (bleScanning && scanner != null && CommonUtil.checkHasConnectPermission(context)) {
            scanner.stopScan(scanCallback);
        }
        bleScanning = false;
    }

    public void stopDeviceScan() {
        handler.removeMessages(1022);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Same rule as the BLE stop: edrDiscovering ends up false whether or not cancelDiscovery
        // was called.
        if (edrDiscovering && adapter != null && CommonUtil.checkHasConnectPermission(context)) {
            adapter.cancelDiscovery();
        }
        edrDiscovering = false;
    }

    /** Back to no search: type and found devices cleared. */
    public void resetState() {
        scanType = 0;
        bleDevices.clear();
        classicDevices.clear();
    }

    public void release() {
        stopBLEScan();
        stopDeviceScan();
        // Runs after both stops, so every remaining message on the handler is dropped.
        handler.removeCallbacksAndMessages(null);
        resetState();
        notifier.listeners.clear();
        if (adapterReceiver != null) {
            context.unregisterReceiver(adapterReceiver);
            // A second release finds the field null and skips unregistering.
            adapterReceiver = null;
        }
    }
}
