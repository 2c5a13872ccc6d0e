/*
 * Worker thread for ConnectManager's pair queue. run takes one PairTask at a time and starts it
 * through runPairTask. It then waits until notifyDevice clears lastDevice for that device,
 * notifyDevice(null) arrives, or running turns false.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The pairing worker: runs the queued pair / unpair tasks one at a time and waits for each one's
 * bond result (notifyDevice) or timeout (onConnectTimeout) before the next.
 */
public final class DeviceListener extends Thread {
    private final ConnectManager manager;
    private final LinkedBlockingQueue<PairTask> tasks = new LinkedBlockingQueue<>();
    public volatile boolean running = true;
    public volatile BluetoothDevice lastDevice;

    public DeviceListener(ConnectManager manager) {
        super("PairThread");
        this.manager = manager;
    }

    public boolean add(PairTask task) {
        return running && tasks.offer(task);
    }

    /** A bond result for the device (null: stop waiting). */
    public synchronized void notifyDevice(BluetoothDevice device) {
        // A result for another device is ignored; null wakes the worker whatever it is waiting
        // for.
        if (device == null || BluetoothUtil.deviceEquals(device, lastDevice)) {
            lastDevice = null;
            notifyAll();
        }
    }

    public void onConnectTimeout(BluetoothDevice device) {
        JL_Log.w("Bluetooth_Rcsp", "-PairThread- pair timeout : " + BluetoothUtil.printBtDeviceInfo(device));
        notifyDevice(device);
    }

    @Override
    public void run() {
        while (running) {
            PairTask task;
            try {
                // The one-second poll lets the loop notice running=false even when no task
                // arrives.
                task = tasks.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (task == null) continue;
            // The monitor is held from setting lastDevice through wait. A notifyDevice that comes
            // during runPairTask blocks until wait releases the monitor, so the wakeup is never
            // lost.
            synchronized (this) {
                lastDevice = task.device;
                if (!manager.runPairTask(task)) {
                    lastDevice = null;
                    manager.dispatcher.onNotificationState(task.device, BluetoothDevice.BOND_NONE);
                    continue;
                }
                // The loop guards against spurious wakeups; only a null lastDevice or a stop ends
                // the wait.
                while (running && lastDevice != null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
        }
        // Also set after an interrupt, so submitPairTask sees the worker as ended and starts a new
        // one.
        running = false;
    }
}
