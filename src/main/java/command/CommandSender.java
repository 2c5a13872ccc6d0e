package command;

import android.app.Activity;

import app.activity.ActivityEntry;
import app.activity.ActivityRegistry;
import device.Ab1562DeviceControl;

/**
 * Callback whose target is chosen by kind; kind 25 hands each new window layout from the window
 * extension to the registry's listeners of that activity.
 */
public final class CommandSender {
    public final Object target;
    public final int kind;

    public CommandSender(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void onWindowLayoutChanged(Activity activity, Ab1562DeviceControl layout) {
        ActivityRegistry registry = (ActivityRegistry) this.target;
        for (Object each : registry.activityEntries) {
            ActivityEntry entry = (ActivityEntry) each;
            if (entry.activity.equals(activity)) {
                entry.cachedState = layout;
                entry.callback.accept(layout);
            }
        }
    }
}
