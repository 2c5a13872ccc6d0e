/*
 * Keeps listeners keyed by a string tag and relays each device callback to every registered
 * listener. Adding, removing and clearing lock on this instance, while the notify methods walk the
 * map's values without locking, so a listener added or removed during a broadcast may or may not
 * receive that call. Callbacks run on the caller's thread in the map's unspecified order, and an
 * exception thrown by one listener stops delivery to the rest.
 */
package com.lorvevel.libcommon;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

import log.LogUtil;

public class LorvevelCommonListenerMgr {
    private static final String TAG = "LorvevelCommonListenerMgr";
    /**
     * Maps each tag to its listener; ConcurrentHashMap rejects null keys and values, which is why
     * addListener tests both before putting.
     */
    private ConcurrentHashMap<String, LorvevelCommonListener> mAddrListenerMap = new ConcurrentHashMap<>();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * The first listener under a tag wins: adding again with the same tag is ignored, so call
     * removeListener first to replace one. Null arguments are dropped without any log line.
     */
    public final void addListener(String str, LorvevelCommonListener lorvevelCommonListener) {
        // The lock keeps the containsKey check and the put together, so two concurrent adds with
        // one tag cannot both pass the check.
        synchronized (this) {
            if (str != null && lorvevelCommonListener != null) {
                if (!this.mAddrListenerMap.containsKey(str)) {
                    this.gLogger.d(TAG, "addListener: tag = " + str);
                    this.mAddrListenerMap.put(str, lorvevelCommonListener);
                }
            }
        }
    }

    public final void clearListener() {
        this.gLogger.d(TAG, "clearListener");
        synchronized (this) {
            this.mAddrListenerMap.clear();
            this.gLogger.d(TAG, "cleared");
        }
    }

    /**
     * Each notify method reads the live values view and calls the matching callback on every
     * listener, passing its arguments through unchanged.
     */
    public final void notifyAppListenersSuccess(String str) {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.OnRespSuccess(str);
            }
        }
    }

    public final void notifyAvailableDstId(byte b2, byte b3) {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onNotifyAvailableDstId(b2, b3);
            }
        }
    }

    public final void notifyReadChipName(boolean z, String str) {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onNotifyReadChipName(z, str);
            }
        }
    }

    public final void notifyReadDeviceRole(boolean z, byte b2) {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onNotifyReadDeviceRole(z, b2);
            }
        }
    }

    public final void notifyReadDeviceType(byte b2, byte b3) {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onNotifyReadDeviceType(b2, b3);
            }
        }
    }

    public final void notifyReadNvdmVersion(boolean z, byte b2) {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onNotifyReadNvdmVersion(z, b2);
            }
        }
    }

    public final void onResponseTimeout() {
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onResponseTimeout();
            }
        }
    }

    public final void onStopped(String str) {
        LogUtil.logWithValue(this.gLogger, "onStopped: ", str, TAG);
        for (LorvevelCommonListener lorvevelCommonListener : this.mAddrListenerMap.values()) {
            if (lorvevelCommonListener != null) {
                lorvevelCommonListener.onStopped(str);
            }
        }
    }

    public final void removeListener(String str) {
        // Logging runs before the null check, and removing a tag that was never added leaves the
        // map unchanged.
        LogUtil.logWithValue(this.gLogger, "removeListener: tag = ", str, TAG);
        synchronized (this) {
            // The guard matters because ConcurrentHashMap.remove throws NullPointerException on a
            // null key.
            if (str != null) {
                this.mAddrListenerMap.remove(str);
                this.gLogger.d(TAG, "removed");
            }
        }
    }
}
