/*
 * Runs Bluetooth pair and unpair requests one at a time and passes bond results to registered
 * listeners. submitPairTask queues a PairTask on a DeviceListener worker, and the worker calls
 * runPairTask. runPairTask records pendingDevice, arms a delayed 1014 message on the main-thread
 * handler and issues createBond or removeBond. Bond-state and adapter-state broadcasts arrive
 * through a receiver registered in the constructor, and release stops the worker and undoes that
 * registration.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.utils.CommonUtil;

import java.util.ArrayList;

import voice.BluetoothError;

/**
 * Pairing of the RCSP library: pair and unpair requests run one at a time on a DeviceListener
 * worker, each bounded by a 1014 timeout (ScanMessageHandler kind 1); bond and adapter broadcasts
 * (AclReceiver kind 3) end them and reach the bond listeners through the dispatcher.
 */
public final class ConnectManager {
    /**
     * Thirty seconds: the delay of the 1014 message that runPairTask arms for each request.
     */
    private static final long PAIR_TIMEOUT_MS = 30000L;

    /** The bond listeners, told each bond state, adapter state and failed connect. */
    public static final class Dispatcher {
        public final ArrayList<BondListener> listeners = new ArrayList<>();

        public void onNotificationState(BluetoothDevice device, int bondState) {
            // Iterates a copy, so a listener may add or remove listeners inside its callback
            // without a ConcurrentModificationException on the live list.
            for (BondListener listener : new ArrayList<>(listeners)) listener.onNotificationState(device, bondState);
        }

        public void onScanResultsFlag(boolean enabled, boolean hasBle) {
            for (BondListener listener : new ArrayList<>(listeners)) listener.onScanResultsFlag(enabled, hasBle);
        }

        public void callbackConnectFailed(BluetoothDevice device, BluetoothError error) {
            for (BondListener listener : new ArrayList<>(listeners)) listener.callbackConnectFailed(device, error);
        }
    }

    public final Context context;
    public final Handler handler;
    public final Dispatcher dispatcher = new Dispatcher();
    /**
     * Written on the worker thread in runPairTask and volatile so other threads see it; cleared
     * again when a request fails to start.
     */
    public volatile BluetoothDevice pendingDevice;
    public DeviceListener listener;
    private AclReceiver bondReceiver;

    public ConnectManager(Context context, BondListener bondListener) {
        this.context = context;
        // Main-looper handler, so the delayed 1014 timeout is handled on the main thread, not on
        // the worker.
        this.handler = new Handler(Looper.getMainLooper(), new ScanMessageHandler(this, 1));
        if (bondListener != null) dispatcher.listeners.add(bondListener);
        bondReceiver = new AclReceiver(this, 3);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bondReceiver, filter);
    }

    public boolean isPaired(BluetoothDevice device) {
        // Without the connect permission the bond state is never queried and the device counts as
        // not paired.
        return device != null && CommonUtil.checkHasConnectPermission(context)
                && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Queues a pair (op 0) or unpair (op 1); false when it cannot run. */
    public synchronized boolean submitPairTask(PairTask task) {
        if (task == null || task.device == null || !CommonUtil.checkHasConnectPermission(context)) return false;
        // A worker whose loop has ended has running false, and a Thread cannot be started twice,
        // so a fresh one is made. Being synchronized keeps two callers from starting two workers.
        if (listener == null || !listener.running) {
            listener = new DeviceListener(this);
            listener.start();
        }
        // False when the worker stopped before the task could be queued.
        return listener.add(task);
    }

    /** Runs one task on the worker: the bond request, with its timeout armed. */
    public boolean runPairTask(PairTask task) {
        pendingDevice = task.device;
        // Drops any earlier request's timeout, so at most one 1014 message is pending; it is armed
        // before the bond call is made.
        handler.removeMessages(1014);
        handler.sendMessageDelayed(handler.obtainMessage(1014, task.device), PAIR_TIMEOUT_MS);
        boolean started;
        // Op 0 pairs; any other op value unpairs.
        if (task.op == 0) {
            started = task.device.createBond();
        } else {
            started = removeBond(task.device);
        }
        // When the request did not start, the timeout and pendingDevice are undone here, and the
        // worker reports BOND_NONE itself.
        if (!started) {
            handler.removeMessages(1014);
            pendingDevice = null;
        }
        return started;
    }

    private static boolean removeBond(BluetoothDevice device) {
        try {
            // Looked up by reflection; any exception, or a result other than Boolean.TRUE, counts
            // as not started.
            Object ret = device.getClass().getMethod("removeBond").invoke(device);
            return Boolean.TRUE.equals(ret);
        } catch (Exception e) {
            return false;
        }
    }

    public void notifyConnectFailed(BluetoothDevice device, BluetoothError error) {
        if (device != null) dispatcher.callbackConnectFailed(device, error);
    }

    public void removeListener(BondListener bondListener) {
        dispatcher.listeners.remove(bondListener);
    }

    public void release() {
        // Messages go first, so no timeout fires after release; running=false plus
        // notifyDevice(null) wakes a worker blocked in wait and ends its loop.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.running = false;
            listener.notifyDevice(null);
            listener = null;
        }
        dispatcher.listeners.clear();
        if (bondReceiver != null) {
            // Nulling the field makes a second release skip unregisterReceiver, which throws for a
            // receiver that is not registered.
            context.unregisterReceiver(bondReceiver);
            bondReceiver = null;
        }
    }
}
