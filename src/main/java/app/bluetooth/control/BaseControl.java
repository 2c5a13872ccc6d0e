/*
 * Runs in one of two modes chosen at construction. In the queue mode (the Handler constructor,
 * flag 1 or any unknown flag), logger holds an ArrayList of pending items and lock holds a
 * Handler. Events are wrapped in TaskWorker runnables that run at once on the main thread or are
 * posted to that Handler. In the listener mode (flag 2), logger holds the SDK logger and lock
 * holds a LinkedList of global device listeners that notifyChanged and notifyRead fan out to. Each
 * method casts the fields for one mode, so calling a method of the other mode throws
 * ClassCastException.
 */
package app.bluetooth.control;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import app.lorvevel.control.FlowRequest;
import app.bluetooth.dispatch.Invocation;
import app.text.TaskWorker;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseControl implements LorvevelBaseControl {
    // Holds the LorvevelLogger in mode 2, otherwise the list of pending items.
    public final Object logger;
    // Holds the listener list in mode 2, otherwise the main-thread handler.
    public final Object lock;

    /**
     * Runs one queued SDK request; the device, EQ and common controls override it. The queue-shaped
     * subclasses handle no requests and answer false, as LorvevelControl does.
     */
    public boolean execFlow(FlowRequest req) {
        return false;
    }

    /**
     * Queue mode on a caller-supplied Handler, so posted tasks run on that Handler's looper rather
     * than necessarily the main one.
     */
    public BaseControl(Handler handler) {
        logger = new ArrayList<>();
        lock = handler;
    }

    public BaseControl(int flag) {
        // Flag 1 and every value other than 2 build the same queue mode on the main looper; only
        // flag 2 switches to the listener mode.
        switch (flag) {
            case 1: {
                this.logger = new ArrayList();
                this.lock = new Handler(Looper.getMainLooper());
                break;
            }
            case 2: {
                this.logger = LorvevelLogger.getInstance();
                this.lock = new LinkedList();
                break;
            }
            default: {
                this.logger = new ArrayList();
                this.lock = new Handler(Looper.getMainLooper());
                break;
            }
        }
    }

    /**
     * Tags the runnable with 20 for Invocation payloads, where dispatch uses 5, and shares the
     * pending list with it.
     */
    public void postTask(Invocation invocation) {
        TaskWorker runnable = new TaskWorker(20, (ArrayList) this.logger, invocation);
        // On the main thread the task runs synchronously, so its effects are visible when this
        // returns. From any other thread it only runs later and can still be dropped by
        // clearPending.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            ((Handler) this.lock).post(runnable);
        }
    }

    /**
     * Drops queued items and every callback or message still pending on the Handler, including
     * tasks posted by postTask and dispatch that have not yet run.
     */
    public void clearPending() {
        ((ArrayList) logger).clear();
        ((Handler) lock).removeCallbacksAndMessages(null);
    }

    /**
     * Answers false for a null item or an empty list without touching it; otherwise removes only
     * the first equal entry.
     */
    public boolean removeItem(Object item) {
        ArrayList<Object> list = (ArrayList<Object>) this.logger;
        return item != null && !list.isEmpty() && list.remove(item);
    }

    public void notifyChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        ((LorvevelLogger) this.logger).d("SDKBaseControl", "function = onGlobalChanged");
        // Listeners are called while the monitor is held. A listener that registers or unregisters
        // from inside its callback re-enters the lock on the same thread and changes the list
        // mid-iteration, which makes the LinkedList iterator throw
        // ConcurrentModificationException.
        synchronized (((LinkedList<LorvevelDeviceListener>) lock)) {
            ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = code: " + code.getDescription());
            if (msg != null) {
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = msg: " + msg.getMsgID().getCmdName());
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = isPush: " + msg.isPush());
            }
            for (LorvevelDeviceListener listener : ((LinkedList<LorvevelDeviceListener>) this.lock)) {
                listener.onChanged(code, msg);
            }
        }
    }

    public void notifyRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        ((LorvevelLogger) this.logger).d("SDKBaseControl", "function = onGlobalRead");
        synchronized (((LinkedList<LorvevelDeviceListener>) lock)) {
            ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = code: " + code.getDescription());
            if (msg != null) {
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = msg: " + msg.getMsgID().getCmdName());
            }
            for (LorvevelDeviceListener listener : ((LinkedList<LorvevelDeviceListener>) this.lock)) {
                listener.onRead(code, msg);
            }
        }
    }

    @Override
    public void registerGlobalListener(LorvevelDeviceListener listener) {
        ((LorvevelLogger) this.logger).d("SDKBaseControl", "function = registerGlobalListener");
        synchronized (((LinkedList<LorvevelDeviceListener>) lock)) {
            // Duplicates are ignored: registering the same listener twice leaves one entry, so it
            // is notified once per event.
            if (!((LinkedList<LorvevelDeviceListener>) lock).contains(listener)) {
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "state = gDeviceListenerList.add()");
                ((LinkedList<LorvevelDeviceListener>) lock).add(listener);
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = gDeviceListenerList size: " + ((LinkedList<LorvevelDeviceListener>) lock).size());
            }
        }
    }

    @Override
    public void unregisterGlobalListener(LorvevelDeviceListener listener) {
        ((LorvevelLogger) this.logger).d("SDKBaseControl", "function = unregisterGlobalListener");
        synchronized (((LinkedList<LorvevelDeviceListener>) lock)) {
            if (((LinkedList<LorvevelDeviceListener>) lock).contains(listener)) {
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "state = gDeviceListenerList.remove()");
                ((LinkedList<LorvevelDeviceListener>) lock).remove(listener);
                ((LorvevelLogger) this.logger).d("SDKBaseControl", "variable = gDeviceListenerList size: " + ((LinkedList<LorvevelDeviceListener>) lock).size());
            }
        }
    }

    /**
     * Returns true both when the item is added and when it was already present, because
     * ArrayList.add answers true. The result therefore cannot tell the two cases apart, and
     * duplicates are never added.
     */
    public boolean addIfAbsent(Object item) {
        ArrayList<Object> list = (ArrayList<Object>) this.logger;
        boolean exists = list.contains(item);
        if (!exists) {
            return list.add(item);
        }
        return exists;
    }

    public void dispatch(ListenerNotification payload) {
        TaskWorker runnable = new TaskWorker(5, (ArrayList) this.logger, payload);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            ((Handler) this.lock).post(runnable);
        }
    }
}
