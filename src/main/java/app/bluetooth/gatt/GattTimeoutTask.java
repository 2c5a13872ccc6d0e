/*
 * Runs one of three timer actions for a GattClient, selected by kind. Kind 0 handles a GATT task
 * that ran too long: holding the client's lock, it reports a timed-out CONNECT as failure 3001 and
 * closes the GATT, or reports any other running task by name and advances to the next task. Kind 1
 * asks the Bluetooth adapter for a profile proxy until a poll limit is reached, then calls m().
 * Any other kind calls m() and reports failure 3001 with a null GATT.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.lorvevel.mmi.ListenerManager;
import app.audio.ProfileServiceListener;

public final class GattTimeoutTask extends TimerTask {
    public final int kind;
    public final GattClient owner;

    public GattTimeoutTask(GattClient client, int kind) {
        super();
        this.kind = kind;
        this.owner = client;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GattClient client = this.owner;
                ListenerManager listenerManager = client.errorReporter;
                ReentrantLock reentrantLock = client.lock;
                Object logger = client.a;
                String str = client.tag;
                StringBuilder sb = new StringBuilder();
                sb.append("GattTimeoutTask()");
                ((LorvevelLogger) logger).d(str, sb.toString());
                try {
                    // tryLock() takes a free lock at once; otherwise it waits up to 5000 ms. If
                    // both fail, the task returns without acting, and the finally block finds no
                    // lock to release.
                    if (reentrantLock.tryLock() || reentrantLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        if (this.owner.runningTask != null) {
                            // A timed-out connect ends the link instead of advancing the queue;
                            // runNextTask is not called on this branch.
                            if (this.owner.runningTask.type == GattTaskType.CONNECT) {
                                BluetoothGatt bluetoothGatt = this.owner.runningTask.gatt;
                                this.owner.runningTask.type.toString();
                                listenerManager.onGattFailed(bluetoothGatt, 3001);
                                this.owner.closeGatt();
                                return;
                            }
                            String taskName = this.owner.runningTask.type.toString();
                            int timeoutMs = this.owner.runningTask.timeoutMs;
                            listenerManager.onGattTaskTimeout(taskName);
                        }
                        // Also reached when no task is running, so the queue advances whenever the
                        // lock was taken and the task was not a connect.
                        this.owner.runNextTask();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ((LorvevelLogger) this.owner.a).e(e);
                    return;
                } finally {
                    // Guarded because the lock may never have been acquired, and unlocking it from
                    // a non-holding thread would throw IllegalMonitorStateException.
                    if (reentrantLock.isHeldByCurrentThread()) {
                        reentrantLock.unlock();
                    }
                }
            case 1:
                // The poll limit uses integer division: 10000 / 3000 allows 3 polls. A
                // TIME_INTERVAL_OF_BLE_SCAN of 0 would throw ArithmeticException.
                if (this.owner.checkCount < this.owner.TIMEOUT_MS_OF_BLE_SCAN / this.owner.TIME_INTERVAL_OF_BLE_SCAN) {
                    GattClient client2 = this.owner;
                    // Each poll raises checkCount, so after enough timer runs the limit check
                    // fails and m() is called instead.
                    client2.checkCount++;
                    // 22 = LE Audio profile
                    client2.bluetoothAdapter.getProfileProxy(client2.context, new ProfileServiceListener(this.owner, 2), 22);
                    return;
                }
                this.owner.m();
                return;
            // Unlike kind 1 reaching its limit, this path also reports failure 3001 after m().
            default:
                this.owner.m();
                this.owner.errorReporter.onGattFailed(null, 3001);
                return;
        }
    }
}
