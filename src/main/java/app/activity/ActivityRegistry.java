/*
 * Tracks which activities have registered device-state callbacks and keeps a window controller
 * informed as activities gain their first listener or lose their last one. connect appends an
 * entry on each call. For an activity already tracked, it reuses the cached state; otherwise it
 * hands the activity's window token to the controller, or waits for the decor view to attach if
 * there is no token yet. disconnect removes entries by callback identity and unregisters an
 * activity once no entry refers to it. Both run under one static lock. With no controller, or a
 * context that is not an Activity, the callback instead gets a control built on the reconnect-task
 * singleton.
 */
package app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import ble.BleConnector;
import command.CommandSender;
import io.flutter.plugin.platform.b0_2;
import reconnect.DeviceReconnectTask;
import device.Ab1562DeviceControl;
import device.DiscoveryThread;
import connect.ConnectParam;
import app.lazy.UnitValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class ActivityRegistry implements ConnectParam {
    public static volatile ActivityRegistry instance;
    /**
     * Static, so connect and disconnect calls are serialized across every registry instance.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    public final Controller controller;
    /**
     * One activity may appear in several entries, one per connect call; copy-on-write lets
     * iterations run over a snapshot.
     */
    public final CopyOnWriteArrayList activityEntries;

    /**
     * The controller field is only ever assigned here from a WindowController, which is why later
     * code can cast it back.
     */
    public ActivityRegistry(WindowController controller) {
        this.controller = controller;
        this.activityEntries = new CopyOnWriteArrayList();
        if (controller != null) {
            controller.setCallback(new CommandSender(this, 25));
        }
    }

    @Override
    public final void connect(Context context, BleConnector connector, DiscoveryThread callback) {
        UnitValue handled; 
        
        ActivityEntry entry;
        // A non-Activity context leaves handled null, which sends the reconnect-task fallback
        // below without touching the list.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            ReentrantLock l = lock;
            l.lock();
            try {
                Controller controller = this.controller;
                if (controller == null) {
                    DeviceReconnectTask deviceReconnectTask = DeviceReconnectTask.INSTANCE;
                    callback.accept(new Ab1562DeviceControl(deviceReconnectTask));
                    // The lock is released by hand before this early return, because the catch
                    // block unlocks only when something is thrown.
                    l.unlock();
                    return;
                }
                CopyOnWriteArrayList list = this.activityEntries;
                boolean activityExists = false;
                if (list == null || !list.isEmpty()) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        if (((ActivityEntry) it.next()).activity.equals(activity)) {
                            activityExists = true;
                            break;
                        }
                    }
                }
                // The new entry is appended whether or not the activity was already present, so it
                // lands after any earlier entry for that activity.
                ActivityEntry entryToAdd = new ActivityEntry(activity, connector, callback);
                list.add(entryToAdd);
                if (activityExists) {
                    // This rescan stops at the earliest entry for the activity, which is an older
                    // one, not entryToAdd. Example: E1 for activity A holds state S; a second
                    // connect for A appends E2, finds E1, copies S into E2 and pushes S to E2's
                    // callback at once.
                    Iterator it2 = list.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            entry = (ActivityEntry) it2.next();
                            if (activity.equals(entry.activity)) {
                                break;
                            }
                        } else {
                            entry = null;
                            break;
                        }
                    }
                    ActivityEntry foundEntry = entry;
                    Ab1562DeviceControl cachedState = null;
                    if (foundEntry != null) {
                        cachedState = foundEntry.cachedState;
                    }
                    // If the earlier entry has no state yet, the new callback receives nothing
                    // here.
                    if (cachedState != null) {
                        entryToAdd.cachedState = cachedState;
                        entryToAdd.callback.accept(cachedState);
                    }
                } else {
                    // First entry for this activity, so it is registered with the controller under
                    // its window token.
                    WindowController windowController = (WindowController) controller;
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
                    IBinder token = attributes != null ? attributes.token : null;
                    if (token != null) {
                        windowController.onListenerAdded(token, activity);
                    } else {
                        // No window token yet: wait until the decor view is attached.
                        b0_2 listener = new b0_2(windowController, activity);
                        activity.getWindow().getDecorView().addOnAttachStateChangeListener(listener);
                    }
                }
                l.unlock();
                handled = UnitValue.INSTANCE;
            } catch (Throwable th) {
                l.unlock();
                throw th;
            }
        } else {    handled = null; }

        if (handled == null) {
            callback.accept(new Ab1562DeviceControl(DeviceReconnectTask.INSTANCE));
        }
    }

    @Override
    public final void disconnect(DiscoveryThread callback) {
        lock.lock();
        try {
            Controller controller = this.controller;
            if (controller != null) {
                CopyOnWriteArrayList list = this.activityEntries;
                // Matches are collected first and removed in one call; each removed activity is
                // then checked against the entries that remain.
                ArrayList toRemove = new ArrayList();
                for (ActivityEntry it : (CopyOnWriteArrayList<ActivityEntry>) list) {
                    // Reference comparison, so only the exact callback object passed to connect is
                    // matched.
                    if (it.callback == callback) {
                        toRemove.add(it);
                    }
                }
                list.removeAll(toRemove);
                int size = toRemove.size();
                for (int i = 0; i < size; i++) {
                    Object obj = toRemove.get(i);
                    Activity activity = ((ActivityEntry) obj).activity;
                    CopyOnWriteArrayList entries = this.activityEntries;
                    boolean activityExists = false;
                    if (entries == null || !entries.isEmpty()) {
                        Iterator it2 = entries.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                if (((ActivityEntry) it2.next()).activity.equals(activity)) {
                                    activityExists = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Example: activity A has entries for callbacks c1 and c2. disconnect(c1)
                    // leaves c2's entry, so A stays registered; a later disconnect(c2) finds none
                    // left and calls onListenerRemoved(A).
                    if (!activityExists) {
                        Controller controller2 = this.controller;
                        if (controller2 != null) {
                            ((WindowController) controller2).onListenerRemoved(activity);
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
