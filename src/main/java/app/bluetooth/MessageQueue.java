/*
 * Sending writes the packet's bytes over BLE when the device has a BLE link, otherwise over SPP,
 * and a command that asks for a response is kept in waitingTasks with a deadline. While received
 * bytes are handled, markAnswered moves the matching task to answeredTasks, and receive then posts
 * its command to the task's callback. process fails tasks past their deadline, and release fails
 * whatever still waits when the session closes. Failures and responses are both delivered on the
 * main thread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bluetooth.connect.RcspConnectionManager;
import app.bluetooth.control.TaskRunnable;
import app.bluetooth.model.ConnectConfig;
import app.bluetooth.model.MessageTask;
import bridge.PluginCallbacks;
import voice.BaseCommand;
import voice.BluetoothError;

/**
 * A device session's traffic: writes outgoing RCSP packets on the device's link, keeps those that
 * wait for a response until it arrives or their timeout passes (checked by a PollingTimerThread),
 * and hands received bytes to the dispatcher.
 */
public final class MessageQueue {
    private static final String TAG = "MessageQueue";
    /**
     * Interval, in milliseconds, handed to the timer that checks deadlines.
     */
    private static final long CHECK_INTERVAL_MS = 20;

    public final DeviceSession session;
    public final List<MessageTask> waitingTasks = new ArrayList<>();
    /**
     * Tasks matched to a response whose callbacks receive has not yet posted; markAnswered fills
     * it and receive empties it.
     */
    private final List<MessageTask> answeredTasks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean waiting;
    public volatile Thread worker;

    public MessageQueue(DeviceSession session) {
        this.session = session;
    }

    /** A packet to send, or bytes received from the device (obj). */
    public synchronized boolean add(MessageTask task) {
        // A task without a packet carries received bytes instead; an obj that is not a byte array
        // is refused.
        if (task == null) return false;
        if (task.packet == null) {
            if (!(task.obj instanceof byte[])) return false;
            receive(task.device, (byte[]) task.obj);
            return true;
        }
        return send(task);
    }

    private boolean send(MessageTask task) {
        byte[] data = task.packet.toBytes();
        if (!write(task.device, data)) {
            fail(task, new BluetoothError(3, 12290, "send command failed."));
            return false;
        }
        // Only a command (type 1) that needs a response waits. The deadline uses uptimeMillis, so
        // wall-clock changes do not shift it; for example, a timeout of 2000 at uptime 10000 gives
        // a deadline of 12000.
        if (task.packet.type == 1 && task.packet.needResponse == 1) {
            task.deadline = SystemClock.uptimeMillis() + task.timeout;
            waitingTasks.add(task);
            waiting = true;
            startTimer();
        }
        return true;
    }

    private boolean write(BluetoothDevice device, byte[] data) {
        RcspConnectionManager manager = session.dispatcher.manager;
        ConnectConfig config = manager.config;
        // BLE wins when both links are up; with neither connected the write fails and send reports
        // error 12290.
        if (manager.bleConnector.isConnected(device)) {
            return manager.writeDataToBleDevice(device, config.getBleServiceUuid(), config.getBleWriteUuid(), data);
        }
        return manager.sppConnector.isConnected(device) && manager.sppConnector.write(device, data);
    }

    private void receive(BluetoothDevice device, byte[] data) {
        // answeredTasks is read only after the dispatcher has handled the bytes; a task whose
        // command is not found in the registry gets no callback.
        session.dispatcher.receiveDataFromDevice(device, data);
        for (MessageTask task : answeredTasks) {
            DeviceSessionRegistry registry = DeviceSessionRegistry.getInstance();
            String key = DeviceSessionRegistry.keyFor(task.device, task.packet.opCode, task.packet.sequence);
            final BaseCommand cmd = (BaseCommand) registry.sessions.remove(key);
            if (cmd != null && task.callback != null) {
                final MessageTask answered = task;
                mainHandler.post(() -> answered.callback.onCommandResponse(answered.device, cmd));
            }
        }
        answeredTasks.clear();
    }

    /** Called while the received bytes are parsed: the response ends the wait of its command. */
    public synchronized void markAnswered(voice.RcspPacket response) {
        Iterator<MessageTask> iterator = waitingTasks.iterator();
        while (iterator.hasNext()) {
            MessageTask task = iterator.next();
            // Matching is by opcode and sequence, and only the first match is taken, so two waits
            // with the same pair are answered one per response.
            if (task.packet.opCode == response.opCode && task.packet.sequence == response.sequence) {
                iterator.remove();
                answeredTasks.add(task);
                break;
            }
        }
        waiting = !waitingTasks.isEmpty();
    }

    /** Timer tick: fails every command whose response did not come in time. */
    public synchronized void process() {
        long now = SystemClock.uptimeMillis();
        Iterator<MessageTask> iterator = waitingTasks.iterator();
        while (iterator.hasNext()) {
            MessageTask task = iterator.next();
            // A task whose deadline equals now already counts as timed out.
            if (now >= task.deadline) {
                iterator.remove();
                JL_Log.w(TAG, "-process- wait for response timeout : " + task + ", device : " + BluetoothUtil.printBtDeviceInfo(task.device));
                DeviceSessionRegistry.getInstance().sessions.remove(
                        DeviceSessionRegistry.keyFor(task.device, task.packet.opCode, task.packet.sequence));
                fail(task, new BluetoothError(3, 12299, "wait for response timeout"));
            }
        }
        waiting = !waitingTasks.isEmpty();
        // With nothing left waiting, the timer is told to stop; startTimer makes a new one when
        // the next command waits.
        if (!waiting && worker instanceof PollingTimerThread) {
            ((PollingTimerThread) worker).running = false;
        }
    }

    private void fail(MessageTask task, BluetoothError error) {
        error.opCode = task.packet.opCode;
        mainHandler.post(new TaskRunnable(session, task, error, 3));
    }

    private void startTimer() {
        Thread current = worker;
        // A timer still marked running is reused instead of starting another.
        if (current instanceof PollingTimerThread && ((PollingTimerThread) current).running) return;
        PollingTimerThread timer = new PollingTimerThread(session, CHECK_INTERVAL_MS, new PluginCallbacks(this, 1));
        worker = timer;
        timer.start();
    }

    /** Fails what still waits: the session is closing. */
    public synchronized void release() {
        // Each waiting task gets the same error 12290 as a failed write; the callbacks are posted,
        // so they run after release returns.
        for (MessageTask task : waitingTasks) {
            fail(task, new BluetoothError(3, 12290, "send command failed."));
        }
        waitingTasks.clear();
        answeredTasks.clear();
        waiting = false;
        if (worker instanceof PollingTimerThread) {
            ((PollingTimerThread) worker).running = false;
        }
    }
}
