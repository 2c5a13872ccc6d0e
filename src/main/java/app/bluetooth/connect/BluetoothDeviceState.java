/*
 * Link state per address is kept in stateMap and changed through setState, which also ends the
 * pending connect and notifies listeners on the calling thread. connectByProfiles is the entry
 * point: a profile already connected gives state 2, a device without UUIDs starts SDP first, and
 * otherwise both proxies are asked to connect by reflection. Profile broadcasts come in through
 * handleA2dpState and handleHfpState, which raise the link to 2 on any profile connect and drop it
 * to 0 only when neither profile stays connected. Proxies are requested in the constructor and
 * again before each connect; release closes them and unregisters the receiver.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.callback.BrEdrEventCallback;
import app.bluetooth.control.MessageDispatcher;

/**
 * Classic (BR/EDR) audio links of the RCSP library: connects a device's A2DP and HFP profiles
 * through the profile proxies (after SDP when its UUIDs are not known yet), follows their
 * broadcasts (AclReceiver kind 0) and reports the link state (0 disconnected, 1 connecting,
 * 2 connected) to its listeners; 26145 (MessageDispatcher kind 2) ends a connect that hangs.
 */
public final class BluetoothDeviceState {
    private static final String TAG = "Bluetooth_Rcsp";

    /** The listeners of the classic links' events. */
    public static final class Notifier {
        /**
         * There is no handler here, unlike the BLE notifier: listeners run on whichever thread
         * calls, and iterating a copy lets them edit the list during a callback.
         */
        public final ArrayList<BrEdrEventCallback> listeners = new ArrayList<>();

        public void onBrEdrConnection(BluetoothDevice device, int status) {
            for (BrEdrEventCallback listener : new ArrayList<>(listeners)) listener.onBrEdrConnection(device, status);
        }

        public void onA2dpStatus(BluetoothDevice device, int status) {
            for (BrEdrEventCallback listener : new ArrayList<>(listeners)) listener.onA2dpStatus(device, status);
        }

        public void onHfpStatus(BluetoothDevice device, int status) {
            for (BrEdrEventCallback listener : new ArrayList<>(listeners)) listener.onHfpStatus(device, status);
        }

        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
            for (BrEdrEventCallback listener : new ArrayList<>(listeners)) listener.onDeviceUuidsDiscovery(device, uuids);
        }

        public void onServiceStateChanged(boolean enabled, int profile, BluetoothProfile proxy) {
            for (BrEdrEventCallback listener : new ArrayList<>(listeners)) listener.onProfileServiceChanged(enabled, profile, proxy);
        }
    }

    /** The UUIDs SDP reported per device. */
    public final class UuidCache {
        /**
         * Keyed by address; a null array removes the entry, and listeners are told either way,
         * with the null passed on.
         */
        private final Map<String, ParcelUuid[]> uuids = new ConcurrentHashMap<>();

        public void updateUuids(BluetoothDevice device, ParcelUuid[] deviceUuids) {
            if (deviceUuids == null) {
                uuids.remove(device.getAddress());
            } else {
                uuids.put(device.getAddress(), deviceUuids);
            }
            notifier.onDeviceUuidsDiscovery(device, deviceUuids);
        }
    }

    public final Context context;
    public final ConnectManager bondManager;
    /**
     * Main-looper handler dispatched by MessageDispatcher kind 2; setState removes 26145 from it
     * once the connecting device settles.
     */
    public final Handler handler;
    public final Notifier notifier = new Notifier();
    public final UuidCache uuidCache = new UuidCache();
    /**
     * A missing entry reads as 0, disconnected.
     */
    private final Map<String, Integer> stateMap = new ConcurrentHashMap<>();
    /**
     * The device whose classic connect is pending; setState clears it once that device leaves
     * state 1.
     */
    public volatile BluetoothDevice connectingDevice;
    /**
     * Another thread may replace this, so each use reads it into a local first; null makes state
     * queries return 0.
     */
    public volatile BluetoothA2dp a2dp;
    public volatile BluetoothHeadset headset;
    /**
     * True while a getProfileProxy request is out, so requestProxies does not ask twice.
     */
    public volatile boolean a2dpRequestPending;
    public volatile boolean headsetRequestPending;
    private final BluetoothProfileListener profileListener = new BluetoothProfileListener(this, 0);
    private AclReceiver profileReceiver;

    public BluetoothDeviceState(Context context, ConnectManager bondManager, BrEdrEventCallback listener) {
        this.context = context;
        this.bondManager = bondManager;
        this.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(this, 2));
        if (listener != null) notifier.listeners.add(listener);
        requestProxies();
        profileReceiver = new AclReceiver(this, 0);
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        // Unregistered only in release.
        context.registerReceiver(profileReceiver, filter);
    }

    private void requestProxies() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        if (a2dp == null && !a2dpRequestPending) {
            // getProfileProxy returns whether the request was accepted; a false return leaves the
            // flag clear, so the next call tries again.
            a2dpRequestPending = adapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
        }
        if (headset == null && !headsetRequestPending) {
            headsetRequestPending = adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        }
    }

    public int getState(BluetoothDevice device) {
        Integer state = device == null ? null : stateMap.get(device.getAddress());
        return state == null ? 0 : state;
    }

    public boolean hasConnected(BluetoothDevice device) {
        return getState(device) == 2;
    }

    public int getA2dpState(BluetoothDevice device) {
        BluetoothA2dp proxy = a2dp;
        // A missing proxy, device or permission reads as 0, the value of
        // BluetoothProfile.STATE_DISCONNECTED.
        if (proxy == null || device == null || !CommonUtil.checkHasConnectPermission(context)) return 0;
        return proxy.getConnectionState(device);
    }

    /** The device's classic link as its profiles report it: 2 connected, 1 connecting, else 0. */
    public int getConnectState(BluetoothDevice device) {
        int a2dpState = getA2dpState(device);
        int hfpState = getHfpState(device);
        // Either profile is enough, and connected outranks connecting: A2DP connecting with HFP
        // connected also gives 2.
        if (a2dpState == BluetoothProfile.STATE_CONNECTED || hfpState == BluetoothProfile.STATE_CONNECTED) return 2;
        if (a2dpState == BluetoothProfile.STATE_CONNECTING || hfpState == BluetoothProfile.STATE_CONNECTING) return 1;
        return 0;
    }

    private int getHfpState(BluetoothDevice device) {
        BluetoothHeadset proxy = headset;
        if (proxy == null || device == null || !CommonUtil.checkHasConnectPermission(context)) return 0;
        return proxy.getConnectionState(device);
    }

    public void setState(BluetoothDevice device, int state) {
        if (device == null) return;
        JL_Log.i(TAG, "-BrEdr setState- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", state : " + state);
        stateMap.put(device.getAddress(), state);
        // Any state other than 1 for the pending device ends its connect and cancels 26145; a
        // change on any other device leaves both alone.
        if (state != 1 && BluetoothUtil.deviceEquals(device, connectingDevice)) {
            connectingDevice = null;
            handler.removeMessages(26145);
        }
        notifier.onBrEdrConnection(device, state);
    }

    /**
     * Asks the A2DP and HFP proxies to connect the device; true when a request went out or both
     * are up already. Without its UUIDs, SDP runs first and handleUuidsReady goes on.
     */
    public boolean connectByProfiles(BluetoothDevice device) {
        if (device == null || !CommonUtil.checkHasConnectPermission(context)) return false;
        // State 2 is posted rather than set, so listeners hear it after this call has returned
        // true.
        if (getA2dpState(device) == BluetoothProfile.STATE_CONNECTED || getHfpState(device) == BluetoothProfile.STATE_CONNECTED) {
            handler.post(() -> setState(device, 2));
            return true;
        }
        // The return is then whether SDP started, not whether any profile connect was requested.
        if (device.getUuids() == null) {
            return device.fetchUuidsWithSdp();
        }
        // Any missing proxy is requested again, but the proxies arrive asynchronously, so this
        // call uses only those already held.
        requestProxies();
        boolean started = connectProfile(a2dp, device);
        // The non-short-circuit form asks HFP even when A2DP already accepted; the result is true
        // if either did.
        started |= connectProfile(headset, device);
        return started;
    }

    private static boolean connectProfile(BluetoothProfile proxy, BluetoothDevice device) {
        if (proxy == null) return false;
        try {
            // Any reflection failure counts as not started, and Boolean.TRUE.equals treats a null
            // return as false.
            Object ret = proxy.getClass().getMethod("connect", BluetoothDevice.class).invoke(proxy, device);
            return Boolean.TRUE.equals(ret);
        } catch (Exception e) {
            JL_Log.w(TAG, "connect profile failed : " + e);
            return false;
        }
    }

    /** SDP answered for the device the connect waits on. */
    public void handleUuidsReady(BluetoothDevice device, int retry) {
        // Only SDP results for the pending device go on; results for any other device do nothing
        // here.
        if (!BluetoothUtil.deviceEquals(device, connectingDevice)) return;
        // Still no UUIDs, or no proxy accepted, ends the connect: state 0 clears connectingDevice
        // and removes 26145.
        if (device.getUuids() == null || !connectByProfiles(device)) {
            setState(device, 0);
        }
    }

    public static void handleA2dpState(BluetoothDeviceState connector, BluetoothDevice device, int state) {
        // Listeners first hear the raw A2DP state, then the combined link state is updated.
        connector.notifier.onA2dpStatus(device, state);
        connector.onProfileState(device, state);
    }

    public static void handleHfpState(BluetoothDeviceState connector, BluetoothDevice device, int state) {
        connector.notifier.onHfpStatus(device, state);
        connector.onProfileState(device, state);
    }

    private void onProfileState(BluetoothDevice device, int state) {
        // Any profile connect moves the link to 2 once; repeated connects are dropped, so
        // listeners are not told twice.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            if (getState(device) != 2) setState(device, 2);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED && getState(device) == 2
                && getA2dpState(device) != BluetoothProfile.STATE_CONNECTED && getHfpState(device) != BluetoothProfile.STATE_CONNECTED) {
            setState(device, 0);
        }
    }

    public void release() {
        // Pending 26145 messages and posted setState calls are dropped first.
        handler.removeCallbacksAndMessages(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (a2dp != null) adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            if (headset != null) adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        a2dp = null;
        headset = null;
        connectingDevice = null;
        // Cleared without setState, so listeners get no final 0.
        stateMap.clear();
        notifier.listeners.clear();
        if (profileReceiver != null) {
            context.unregisterReceiver(profileReceiver);
            // Nulled after unregistering, so a second release skips the unregister.
            profileReceiver = null;
        }
    }
}
