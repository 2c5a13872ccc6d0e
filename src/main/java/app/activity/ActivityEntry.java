/*
 * Pairs an activity with the callback registered for it and a cached device-control state, which
 * ActivityRegistry copies into later entries for the same activity.
 */
package app.activity;

import android.app.Activity;

import ble.BleConnector;
import device.Ab1562DeviceControl;
import device.DiscoveryThread;

public final class ActivityEntry {
    public final Activity activity;
    public Ab1562DeviceControl cachedState;
    public final DiscoveryThread callback;

    public ActivityEntry(Activity activity, BleConnector connector, DiscoveryThread callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
