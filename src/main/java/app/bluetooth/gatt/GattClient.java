/*
 * Runs one Android GATT connection through a serial task queue guarded by a single ReentrantLock.
 * Most entry points (k, j, n, a, setConnectionPriority) check the link, wrap their arguments in a
 * GattTask with a parameter object, and pass it to addTask. addTask queues the task and, when
 * nothing is running, runNextTask polls the oldest one. execTask then arms a per-task Timer for
 * that task's timeout and calls the matching BluetoothGatt operation. handleTaskTimeout re-runs a
 * stalled task up to twice. Connectability scanning is toggled by setScanning through l() and m()
 * under the same lock. closeGatt tears down the gatt, the timer and the whole queue.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import app.lorvevel.mmi.ListenerManager;
import app.text.TaskWorker;

import com.lorvevel.liblogger.LorvevelLogger;
import com.google.android.gms.common.api.s_2;

import link.BleAddress;
import link.ConnectionMode;
import link.LinkAddress;
import unnamed.LogHelper;
import util.LogUtil;
import uuid.CccdUuid;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class GattClient extends s_2 {
    private static final String TAG_PREFIX = "LorvevelGATT";
    public String tag = TAG_PREFIX;
    public final ListenerManager errorReporter;
    public final Context context;
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public BluetoothGatt gatt;
    /**
     * Volatile so that checks made outside the lock and outside the synchronized blocks see the
     * latest value; closeGatt clears it.
     */
    public volatile boolean isConnected = false;
    public volatile boolean isCheckingConnectable = false;
    public BleAddress linkParams;
    public final ReentrantLock lock = new ReentrantLock();
    public final ConcurrentLinkedQueue<GattTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Null means the queue is idle, and addTask starts work only in that state; runNextTask
     * overwrites it with whatever it polls, including null when the queue is empty.
     */
    public GattTask runningTask = null;
    /**
     * Only one timeout timer is meant to be armed at a time: execTask, runNextTask,
     * handleTaskTimeout and closeGatt each cancel this pair before replacing or dropping it.
     */
    public Timer taskTimer = null;
    public GattTimeoutTask taskTimeoutTask = null;
    public final int CONNECT_TIMEOUT_MS = 10000;
    public final int TIMEOUT_MS_OF_BLE_SCAN = 240000;
    public final int TIME_INTERVAL_OF_BLE_SCAN = 3000;
    public final int DELAY_MS_TO_NOTIFY_CONNECTABLE = 2000;
    public final Handler handler;
    public Timer scanTimer = null;
    public GattTimeoutTask scanTask = null;
    public Timer notifyTimer = null;
    public GattTimeoutTask notifyTask = null;
    public BluetoothLeScanner scanner;
    public final BleConnector gattCallback;
    public final ScanCallbackHandler scanCallback;
    public BluetoothGattCharacteristic writeChar = null;
    public BluetoothGattCharacteristic notifyChar = null;

    public int reconnectCount = 0;

    public GattClient(Context context, Handler handler) {
        super(4);
        ListenerManager reporter = new ListenerManager(10);
        reporter.logger = LorvevelLogger.getInstance();
        reporter.listeners = new ConcurrentHashMap<>();
        errorReporter = reporter;
        gattCallback = new BleConnector(this);
        scanCallback = new ScanCallbackHandler(this, 0);
        new ScanCallbackHandler(this, 1);
        this.handler = handler;
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public final void setScanning(boolean enable) {
        if (enable && !isCheckingConnectable) {
            isCheckingConnectable = true;
            LogHelper.appendAndLog(new StringBuilder("variable = TIMEOUT_MS_OF_BLE_SCAN: "),
                                   TIMEOUT_MS_OF_BLE_SCAN, (LorvevelLogger) a, tag);
            // Only the flag is set synchronously here; the start work is deferred 100 ms onto the
            // handler.
            handler.postDelayed(new ClientRunnable(this, 1), 100L);
        } else if (!enable && isCheckingConnectable) {
            isCheckingConnectable = false;
            // Stopping cancels both the scan and the notify timer pairs, so none of them fires
            // after the flag has been cleared.
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }
            if (scanTask != null) {
                scanTask.cancel();
                scanTask = null;
            }

            if (notifyTimer != null) {
                notifyTimer.cancel();
                notifyTimer = null;
            }
            if (notifyTask != null) {
                notifyTask.cancel();
                notifyTask = null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               ((LorvevelLogger) a).d(tag, "state = stopLEAScan");
               // On Android 13 and later the counter is reset to 240000 / 3000 = 80 intervals.
               checkCount = TIMEOUT_MS_OF_BLE_SCAN / TIME_INTERVAL_OF_BLE_SCAN;
            }

            ((LorvevelLogger) a).d(tag, "state = stopLeScan");
            scanner.stopScan(scanCallback);
        }
    }

    public int checkCount = 0;

    /** Starts checking whether the device is connectable. */
    @Override
    public final void l() {
        ((LorvevelLogger) a).d(tag, "function = startCheckConnectable");
        boolean locked = false;
        try {
            // Tries the lock at once, then waits up to 5 s. If both attempts fail, or the wait
            // ends in the catch, scanning is not started and the caller is not told.
            locked = lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (locked) {
                // setScanning repeats this check, so calling l() while a check is already running
                // changes nothing.
                if (!isCheckingConnectable) {
                    setScanning(true);
                }
            }
        } catch (Exception ex) {
            ((LorvevelLogger) a).e(ex);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    /** Stops checking whether the device is connectable. */
    @Override
    public final void m() {
        boolean locked = false;
        try {
            // Uses the same lock pattern as l(). Holding the shared lock keeps a stop from
            // interleaving with a start or with task-queue changes.
            locked = lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (locked) {
                if (isCheckingConnectable) {
                    setScanning(false);
                }
            }
        } catch (Exception ex) {
            ((LorvevelLogger) a).e(ex);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                      LorvevelGatt 實作
    ////////////////////////////////////////////////////////////////////////////

    /** Queues a write of the data to the TX characteristic. */
    @Override
    public final int n(byte[] data) {
        // The TX characteristic is read before entering the monitor, so a value assigned in the
        // meantime is not seen by this call.
        BluetoothGattCharacteristic characteristic = writeChar;

        // This monitor is separate from the ReentrantLock; addTask still takes that lock for the
        // queue itself.
        synchronized (this) {
            ((LorvevelLogger) a).d(tag, "function = writeCharacteristic()");

            if (isConnected) {
                BluetoothGatt currentGatt = gatt;
                GattTask task;
                // With no TX characteristic assigned, the call returns 3002 even though the link
                // is up.
                if (characteristic != null) {
                    WriteParam param = new WriteParam(6);
                    param.characteristic = characteristic;
                    param.value = data;
                    task = new GattTask(GattTaskType.WRITE_CHARACTERISTIC, currentGatt, param);
                } else {
                    return 3002;
                }
                addTask(task);
                // 0 only means the write was queued, not sent. 3002 means the link is not
                // connected, or its TX characteristic is not discovered yet.
                return 0;
            }

            ((LorvevelLogger) a).e(tag, "error = " + linkParams.address + " is not connected!");
        }
        return 3002;
    }

    /** Opens a GATT connection to the device given by the link parameters. */
    @Override
    public final int k(LinkAddress link) {
        ((LorvevelLogger) a).d(tag, "function = open()");
        // A null link returns 3001 before any state changes. A non-null link that is not a
        // BleAddress throws ClassCastException at the cast below.
        if (link == null) {
            ((LorvevelLogger) a).e(tag, "error = linkParam is invalid");
            return 3001;
        } else {
            linkParams = (BleAddress) link;
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        String bdAddr = linkParams.address;
        // From here on, every log line carries the device address in its tag.
        tag = LogHelper.tagWithSuffix(TAG_PREFIX + "_", bdAddr);
        ((LorvevelLogger) a).d(tag, "rename TAG");

        if (bluetoothAdapter == null || bdAddr == null) {
            ((LorvevelLogger) a).e(tag, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
        }

        // A connected gatt is left alone and yields 3003. A leftover unconnected gatt is closed
        // first, which also empties the task queue and clears runningTask.
        if (gatt != null) {
            if (isConnected) {
                ((LorvevelLogger) a).d(tag, "state = " + bdAddr + " is already connected!");
                return 3003;
            } else {
                closeGatt();
            }
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bdAddr);
        if (device == null) {
            ((LorvevelLogger) a).e(tag, "error = Device not found.");
            return 3001;
        }

        // The connection mode's value is handed to connectGatt as its transport argument.
        int transport = linkParams.connectionMode.getValue();
        ConnectParam param = new ConnectParam(6);
        param.device = device;
        param.transport = transport;
        GattTask task = new GattTask(GattTaskType.CONNECT, null, param);
        task.timeoutMs = CONNECT_TIMEOUT_MS;// 10 s

        // 0 only means the CONNECT task was queued; the connection outcome arrives later through
        // gattCallback.
        addTask(task);
        return 0;
    }

    /** Queues a disconnect of the connected device. */
    @Override
    public final int a() {
        ((LorvevelLogger) a).d(tag, "function = close()");

        if (!isConnected) {
            ((LorvevelLogger) a).d(tag, "error = " + linkParams.address + " is not connected!");
            return 3002;
        }

        // The task captures the current gatt, and execTask skips the disconnect call if that gatt
        // is null.
        GattTask task = new GattTask(GattTaskType.DISCONNECT, gatt, null);
        addTask(task);
        return 0;
    }

    /** Queues service discovery, the MTU request for LE links and TX/RX initialization. */
    @Override
    public final int j() {
        ((LorvevelLogger) a).d(tag, "function = init()");

        // Tasks are queued in a fixed order: discovery, then MTU for LE links only, then TX/RX
        // setup. The queue runs them one after another in that order.
        if (!isConnected) {
            ((LorvevelLogger) a).d(tag, "error = " + linkParams.address + " is not connected!");
            return 3002;
        }

        GattTask initTask = null;
        synchronized (this) {
            ((LorvevelLogger) a).d(tag, "function = discoverServices()");
            // The link is checked again inside the monitor because it may have dropped since the
            // first check. If it has, discovery is skipped, but the init task is still queued
            // below.
            if (!isConnected) {
                ((LorvevelLogger) a).e(tag, "error = " + linkParams.address + " is not connected!");
            } else {
                addTask(new GattTask(GattTaskType.DISCOVER_SERVICES, gatt, null));
            }
        }

        if (linkParams.connectionMode == ConnectionMode.LE) {
            int mtu = linkParams.mtu;
            synchronized (this) {
                ((LorvevelLogger) a).d(tag, "function = setMtu(): mtu: " + mtu);
                if (!isConnected) {
                    ((LorvevelLogger) a).e(tag, "error = " + linkParams.address + " is not connected!");
                } else {
                    // Keep the MTU within 23..517
                    int clamped = mtu >= 23 ? mtu > 517 ? 517 : mtu : 23;
                    // Example: 600 becomes 517, 10 becomes 23, and 247 passes through unchanged.
                    MtuParam param = new MtuParam(6);
                    param.mtu = clamped;
                    addTask(new GattTask(GattTaskType.SET_MTU, gatt, param));
                }
            }
        }

        if (linkParams != null) {
            // The link parameters ride along as the task parameter, but execTask uses only the
            // task's gatt for this type.
            initTask = new GattTask(GattTaskType.INITIALIZE_TXRX, gatt, linkParams);
        }
        addTask(initTask);
        return 0;
    }

    /**
     * Synchronized on the instance, like the blocks in n() and j(). A disconnected link only logs
     * and queues nothing.
     */
    public final synchronized void setConnectionPriority(int connectionPriority) {
        ((LorvevelLogger) a).d(tag, "function = setConnectionPriority(): priority: " + connectionPriority);

        if (!isConnected) {
            ((LorvevelLogger) a).e(tag, "error = " + linkParams.address + " is not connected!");
            return;
        }

        PriorityParam params = new PriorityParam(6);
        params.priority = connectionPriority;
        addTask(new GattTask(GattTaskType.SET_CONNECTION_PRIORITY, gatt, params));
    }

    ////////////////////////////////////////////////////////////////////////////
    //                      Task
    ////////////////////////////////////////////////////////////////////////////
    public final boolean execTask(GattTask task) {
        try {
            ((LorvevelLogger) a).d(tag, "state = execTask: " + task.type.name());
            // Cancelling first keeps a single armed timer, so a retry or the next task never
            // leaves an older timeout running.
            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            if (taskTimeoutTask != null) {
                taskTimeoutTask.cancel();
                taskTimeoutTask = null;
            }

            taskTimer = new Timer();
            taskTimeoutTask = new GattTimeoutTask(this, 0);
            // The timer fires after the task's own timeoutMs: 5000 ms by default and 10000 ms for
            // CONNECT.
            taskTimer.schedule(taskTimeoutTask, task.timeoutMs);

            // A true result means the operation was started or handed to the stack. DISCONNECT and
            // INITIALIZE_TXRX reach the final true even when their gatt is null.
            switch (task.type) {
                case CONNECT:
                    return doConnect((ConnectParam) task.param) == 0;
                case DISCONNECT:
                    if (task.gatt != null) {
                        ((LorvevelLogger) a).d(tag, "state = Trying to disconnect gatt: " + task.gatt.getDevice().getAddress());
                        task.gatt.disconnect();
                    }
                    break;
                case DISCOVER_SERVICES:
                    return doDiscoverServices() == 0;
                case INITIALIZE_TXRX:
                    // Returns true as soon as the init thread starts, not when it finishes.
                    doInitializeTxRx(task.gatt);
                    break;
                case READ_CHARACTERISTIC:
                    // No parameter type exists for this task, so only a null parameter passes
                    if (task.param != null) {
                        throw new ClassCastException();
                    }
                    ((LorvevelLogger) a).d(tag, "function = doReadCharacteristic()");
                    if (isConnected) {
                        throw new NullPointerException();
                    }
                    ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
                    return false;
                case WRITE_CHARACTERISTIC:
                    return doWriteCharacteristic((WriteParam) task.param);
                case READ_REMOTE_RSSI:
                    ((LorvevelLogger) a).d(tag, "function = doReadRemoteRssi()");
                    if (!isConnected) {
                        ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
                        return false;
                    }
                    // The boolean from readRemoteRssi is ignored, so this case reports true
                    // whenever the link is connected.
                    gatt.readRemoteRssi();
                    return true;
                case SET_MTU: {
                    MtuParam param = (MtuParam) task.param;
                    ((LorvevelLogger) a).d(tag, "function = doSetMTU()");
                    if (!isConnected) {
                        ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
                        return false;
                    }
                    // The boolean from requestMtu is ignored; the negotiated value only arrives
                    // later through the gatt callback.
                    gatt.requestMtu(param.mtu);
                    return true;
                }
                case SET_CONNECTION_PRIORITY:
                    return doSetConnectionPriority((PriorityParam) task.param);
                case WRITE_DESCRIPTOR:
                    // No parameter type exists for this task, so only a null parameter passes
                    if (task.param != null) {
                        throw new ClassCastException();
                    }
                    ((LorvevelLogger) a).d(tag, "function = doWriteDescriptor()");
                    if (isConnected) {
                        throw new NullPointerException();
                    }
                    ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
                    return false;
                case SET_NOTIFICATION:
                    return doSetNotification((NotificationParam) task.param);
                default:
                    return false;
            }
            return true;
        } catch (Exception ex) {
            ((LorvevelLogger) a).e(ex);
            // Any exception in the cases above reports code 3021 for the current gatt and closes
            // it. Closing also cancels the timer and drops every queued task.
            ListenerManager reporter = errorReporter;
            BluetoothGatt currentGatt = gatt;
            task.type.name();
            reporter.onGattFailed(currentGatt, 3021);
            closeGatt();
            return false;
        }
    }

    /** Called when the running task times out; retries it until it has been retried twice. */
    public static boolean handleTaskTimeout(GattClient g) {
        final ReentrantLock lock = g.lock;
        boolean locked = false;
        try {
            locked = lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (locked) {
                // retryCount goes 0, 1, 2. The first two timeouts re-run the task; the third finds
                // 2 and stops. A task therefore runs at most three times.
                if (g.runningTask != null && g.runningTask.retryCount != 2) {
                    GattTask task = g.runningTask;
                    task.retryCount += 1;
                    ((LorvevelLogger) g.a).d(g.tag, "state = " + g.runningTask.type.name() + " retry count= " + g.runningTask.retryCount);
                    // execTask re-arms the timer with the same timeoutMs. The lock is reentrant,
                    // so any locking done inside execTask on this thread succeeds.
                    return g.execTask(g.runningTask);
                } else {
                    // After the last retry only the timer is cancelled. runningTask keeps the
                    // task, so addTask keeps queueing without starting anything until runNextTask
                    // or closeGatt runs.
                    if (g.taskTimer != null) {
                        g.taskTimer.cancel();
                        g.taskTimer = null;
                    }
                    if (g.taskTimeoutTask != null) {
                        g.taskTimeoutTask.cancel();
                        g.taskTimeoutTask = null;
                    }
                }
            }
        } catch (Exception ex) {
            ((LorvevelLogger) g.a).e(ex);
            return false;
        } finally {
            if (locked) {
                lock.unlock();
            }
        }

        return false;
    }

    public final void addTask(GattTask task) {
        final ReentrantLock lock = this.lock;
        boolean locked = false;
        ((LorvevelLogger) a).d(tag, "addTask");

        try {
            // If the lock cannot be had within about 5 s, the task is logged and dropped instead
            // of queued.
            locked = lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (locked) {
                // The task is offered before the idle check so it joins the tail. When the client
                // is idle, runNextTask polls the oldest task, which is this one only if the queue
                // was empty.
                taskQueue.offer(task);
                if (runningTask == null) {
                    runNextTask();
                } else {
                    ((LorvevelLogger) a).d(tag, "mRunningTask is " + runningTask.type.name());
                }
            } else {
                ((LorvevelLogger) a).d(tag, "tryLock fail, lose: " + task.type.name());
            }
        } catch (Exception ex) {
            ((LorvevelLogger) a).e(ex);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    public final void closeGatt() {

        final ReentrantLock lock = this.lock;
        boolean locked = false;

        ((LorvevelLogger) a).d(tag, "function = closeGatt()");

        try {
            locked = lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (locked) {
                if (taskTimer != null) {
                    taskTimer.cancel();
                    taskTimer = null;
                }
                if (taskTimeoutTask != null) {
                    taskTimeoutTask.cancel();
                    taskTimeoutTask = null;
                }

                // Disconnect comes before close on the same gatt. The field is then nulled so k()
                // finds no stale connection.
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                // Pending tasks are discarded without any error report. The cleared runningTask
                // lets the next addTask start at once.
                isConnected = false;
                runningTask = null;
                taskQueue.clear();
            }
        } catch (Exception ex) {
            ((LorvevelLogger) a).e(ex);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    public final void runNextTask() {

        final ReentrantLock lock = this.lock;
        boolean locked = false;

        ((LorvevelLogger) a).d(tag, "function = runNextTask()");

        try {
            locked = lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS);
            if (!locked) {
                return;
            }

            // The previous task's timer is cancelled here; execTask arms a fresh one for the
            // polled task.
            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            if (taskTimeoutTask != null) {
                taskTimeoutTask.cancel();
                taskTimeoutTask = null;
            }

            // An empty queue leaves runningTask null, which marks the client idle.
            GattTask task = taskQueue.poll();
            runningTask = task;
            if (task != null) {
                // On success, the task stays in runningTask until runNextTask is called again.
                if (execTask(task)) {
                    return;
                }

                ((LorvevelLogger) a).e(tag, "error = Failed in execTask: " + runningTask.type.name());
                // A failed start is reported through onGattTaskTimeout with the type name, and
                // runningTask still holds the failed task.
                errorReporter.onGattTaskTimeout(runningTask.type.toString());
            } else {
                ((LorvevelLogger) a).d(tag, "state = TaskQueue is empty!");
            }
        } catch (Exception ex) {
            ((LorvevelLogger) a).e(ex);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                      Task
    ////////////////////////////////////////////////////////////////////////////

    public final int doConnect(ConnectParam param) {
        ((LorvevelLogger) a).d(tag, "function = doConnect: " + param.device.getAddress());
        ((LorvevelLogger) a).d(tag, "Transport: " + param.transport);
        // Connectability scanning stops before connecting. m() takes the same reentrant lock that
        // is already held when this runs from runNextTask.
        m();

        // autoConnect is false, so Android attempts a direct connection. Events go to
        // gattCallback, and a null result yields 3001.
        gatt = param.device.connectGatt(context, false, gattCallback, param.transport);
        if (gatt == null) {
            ((LorvevelLogger) a).e(tag, "error = connectGatt return null");
            return 3001;
        }

        return 0;
    }

    public final void scheduleConnectableNotify(final BluetoothDevice device) {
        // Scanning stops before a TaskWorker for the given device is posted with a 2000 ms delay.
        m();
        ((LorvevelLogger) a).d(tag, "varibale = target bdAddr: " + device.getAddress());
        LogHelper.appendAndLog(new StringBuilder("varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: "),
                               DELAY_MS_TO_NOTIFY_CONNECTABLE, (LorvevelLogger) a, tag);
        handler.postDelayed(new TaskWorker(this, device, 26, false), DELAY_MS_TO_NOTIFY_CONNECTABLE);
    }

    public final int doDiscoverServices() {
        ((LorvevelLogger) a).d(tag, "function = doDiscoverServices()");

        // 3002 covers both a missing gatt and a dropped link, and 3011 means discoverServices
        // refused to start. 0 only means discovery began; results come through the gatt callback.
        if (gatt == null) {
            ((LorvevelLogger) a).e(tag, "error = gatt is null");
            return 3002;
        }

        if (!isConnected) {
            ((LorvevelLogger) a).e(tag, "error = gatt is not connected");
            return 3002;
        }

        ((LorvevelLogger) a).d(tag, "state = discoverServices: " + gatt.getDevice().getAddress());
        if (!gatt.discoverServices()) {
            return 3011;
        }

        return 0;
    }

    public final void doInitializeTxRx(BluetoothGatt gatt) {
        ((LorvevelLogger) a).d(tag, "function = doInitializeTxRx()");
        if (gatt != null) {
            ((LorvevelLogger) a).d(tag, "variable = BDA: " + gatt.getDevice().getAddress());
            // The service list is read from the field gatt when this task runs, which j() queues
            // after discovery. It is processed on a new GattInitThread, so this call returns at
            // once.
            new GattInitThread(this, this.gatt.getServices()).start();
        }
    }

    public final boolean doSetNotification(NotificationParam param) {
        ((LorvevelLogger) a).d(tag, "function = doSetNotification()");

        if (!isConnected) {
            ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
            return false;
        }

        // Local notification is enabled first. Then the descriptor found by CccdUuid.uuid gets
        // ENABLE_NOTIFICATION_VALUE and is written to the peer.
        if (!gatt.setCharacteristicNotification(param.characteristic, true)) {
            ((LorvevelLogger) a).e(tag, "error = setCharacteristicNotification return false");
            return false;
        }

        BluetoothGattDescriptor descriptor =
                param.characteristic.getDescriptor(CccdUuid.uuid);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            ((LorvevelLogger) a).e(tag, "error = getDescriptor return null");
            return false;
        }

        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // The characteristic's write type is switched to default around the descriptor write and
        // restored once that write is accepted.
        int oldWriteType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        if (!gatt.writeDescriptor(descriptor)) {
            ((LorvevelLogger) a).e(tag, "error = writeDescriptor return false");
            return false;
        }

        characteristic.setWriteType(oldWriteType);
        return true;
    }

    public final boolean doWriteCharacteristic(WriteParam param) {
        ((LorvevelLogger) a).d(tag, "function = doWriteCharacteristic()");

        if (!isConnected) {
            ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
            return false;
        }

        BluetoothGattCharacteristic characteristic = param.characteristic;
        // setValue stages the bytes on the characteristic; a false result ends the call before
        // anything is sent.
        if (!characteristic.setValue(param.value)) {
            ((LorvevelLogger) a).e(tag, "error = characteristic.setValue return false");
            return false;
        }

        LogUtil.appendHex(param.value, "", new StringBuilder("write = "), (LorvevelLogger) a, tag);
        // The result only says whether the stack accepted the write request; completion is
        // reported later through the gatt callback.
        return gatt.writeCharacteristic(characteristic);
    }

    public final boolean doSetConnectionPriority(PriorityParam params) {
        ((LorvevelLogger) a).d(tag, "function = doSetConnectionPriority()");

        if (!isConnected) {
            ((LorvevelLogger) a).e(tag, "error = GATT is not connected");
            return false;
        }

        // The boolean from requestConnectionPriority is ignored. A ClientRunnable is posted to the
        // handler, and the task counts as started.
        gatt.requestConnectionPriority(params.priority);
        handler.post(new ClientRunnable(this, 0));
        return true;
    }
}
