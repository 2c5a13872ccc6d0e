/*
 * A connect goes through stateMap in order: connect marks the device 3 and opens its GATT; the
 * connected callback starts service discovery; handleServicesDiscovered checks for the RCSP
 * service and schedules the notification try; a successful CCCD write in onDescriptorWrite marks
 * the device 1. Any failure or disconnect ends in setBleState with 0 or 2, which drops that
 * device's MTU, queued writes and place in connectedDevices. Per-device data is keyed by address
 * in concurrent maps, while the devices in use are held in volatile fields shared between the
 * framework's GATT thread and the main looper.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble.WriteResultCallback;
import app.bluetooth.GattWriteQueue;
import app.bluetooth.callback.BleEventCallback;
import app.bluetooth.control.MessageDispatcher;
import app.bluetooth.model.ConnectConfig;
import uuid.CccdUuid;

/**
 * BLE links of the RCSP library: connects a device's GATT, discovers the RCSP service, enables
 * notifications on its notify characteristic (retried by CallbackRunnable kind 0), keeps each
 * link's MTU, and reports link state (0 disconnected, 1 connected, 2 failed, 3 connecting), MTU
 * changes and notified data to its listeners on the main thread. Timeouts run through
 * MessageDispatcher kind 1: 13639 connect, 13640 close after disconnect, 13641 discovery.
 */
public final class BleGattManager {
    private static final String TAG = "Bluetooth_Rcsp";
    /**
     * Delay of the 13639 message posted by connect; it is removed as soon as the link reports
     * connected or disconnected.
     */
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    /**
     * Window between a successful link and handleServicesDiscovered; the 13641 message is removed
     * there, or at once when discovery cannot start.
     */
    private static final long DISCOVER_TIMEOUT_MS = 10000L;
    /**
     * Time given to the disconnected callback after disconnect() before 13640 fires; that callback
     * removes the message for its device.
     */
    private static final long CLOSE_TIMEOUT_MS = 2000L;
    /**
     * Pause before the next notification-enable try after a failed one.
     */
    private static final long ATTEMPT_DELAY_MS = 300L;

    /** The listeners of the BLE links' events. */
    public static final class Notifier {
        /**
         * Each dispatch iterates a copy taken when the posted runnable runs, so a listener may add
         * or remove listeners from inside its callback.
         */
        public final ArrayList<BleEventCallback> listeners = new ArrayList<>();
        /**
         * Events are posted to the main looper, so listeners run on the main thread in posting
         * order, asynchronously to the GATT callback that raised them.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void onConnection(BluetoothDevice device, int status) {
            handler.post(() -> {
                for (BleEventCallback listener : new ArrayList<>(listeners)) listener.onBleConnection(device, status);
            });
        }

        /**
         * mtu here is the payload size already formatted by the caller, not the raw ATT MTU.
         */
        public void onMtuChanged(BluetoothDevice device, int mtu, int status) {
            handler.post(() -> {
                for (BleEventCallback listener : new ArrayList<>(listeners)) listener.onBleMtuChanged(device, mtu, status);
            });
        }

        /**
         * The data array is handed to listeners as received; no copy is made here.
         */
        public void onDataNotify(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
            handler.post(() -> {
                for (BleEventCallback listener : new ArrayList<>(listeners)) {
                    listener.onBleDataNotify(device, serviceUuid, characteristicUuid, data);
                }
            });
        }

        public void onNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean enabled) {
            handler.post(() -> {
                for (BleEventCallback listener : new ArrayList<>(listeners)) {
                    listener.onBleNotificationStatus(device, serviceUuid, characteristicUuid, enabled);
                }
            });
        }
    }

    public final Context context;
    public final ConnectManager bondManager;
    /**
     * Supplies the RCSP service and notify characteristic UUIDs used by discovery and by each
     * enable try; not final, so it can be replaced between connects.
     */
    public ConnectConfig config;
    /**
     * Main-looper handler: the timeout messages go to MessageDispatcher kind 1, and the
     * notification tries run on it as posted runnables.
     */
    public final Handler handler;
    public final Notifier notifier = new Notifier();
    /**
     * Receives each onCharacteristicWrite result, and loses a device's pending writes when
     * setBleState moves that device to 0 or 2.
     */
    public final GattWriteQueue writeQueue = new GattWriteQueue(this);
    /**
     * Usable payload size per address: set to the formatted 20-byte default once notifications are
     * on, then replaced by a successful MTU exchange.
     */
    public final Map<String, Integer> mtuMap = new ConcurrentHashMap<>();
    /**
     * Devices whose connect finished; copy-on-write so other threads can iterate it while
     * callbacks edit it.
     */
    public final List<BluetoothDevice> connectedDevices = new CopyOnWriteArrayList<>();
    /**
     * Open GATT per address; an entry is dropped only when that same instance is closed, see
     * onGattReady.
     */
    private final Map<String, BluetoothGatt> gattMap = new ConcurrentHashMap<>();
    /**
     * Link state per address; a missing entry reads as 0.
     */
    private final Map<String, Integer> stateMap = new ConcurrentHashMap<>();
    /**
     * Device of the latest connect; setBleState clears it once that device leaves state 3.
     */
    public volatile BluetoothDevice connectingDevice;
    /**
     * Device in use: the first to finish a connect, or after it drops, the first one left in
     * connectedDevices.
     */
    public volatile BluetoothDevice connectedDevice;
    /**
     * Set by connect and cleared when the GATT link comes up.
     */
    public volatile BluetoothDevice pendingDevice;
    /**
     * Device whose service discovery is running; cleared when discovery answers.
     */
    public volatile BluetoothDevice discoveringDevice;
    /**
     * One counter for all devices, not one per device; reset to 0 by connect and by a successful
     * CCCD write, and checked by onAttemptFailed.
     */
    public int attemptCount;

    /**
     * Runs on the framework's GATT callback thread, not on handler's looper; listener work is
     * handed to notifier's main-thread posts.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            JL_Log.i(TAG, "-onConnectionStateChange- device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", status : " + status + ", newState : " + newState);
            // Both conditions are required: STATE_CONNECTED with a non-success status matches
            // neither branch and leaves the connect timeout running.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // The link is up, so the connect timeout no longer applies; the discovery timeout
                // is armed before discoverServices so a missing answer still ends the connect.
                handler.removeMessages(13639);
                pendingDevice = null;
                discoveringDevice = device;
                handler.sendMessageDelayed(handler.obtainMessage(13641, device), DISCOVER_TIMEOUT_MS);
                // Missing permission or a refused discoverServices fails at once; the timeout
                // armed just above is removed first so onDiscoverTimeout does not run twice.
                if (!CommonUtil.checkHasConnectPermission(context) || !gatt.discoverServices()) {
                    handler.removeMessages(13641);
                    onDiscoverTimeout(device);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect cancels the connect timeout and this device's close timeout,
                // since the link's end has now been reported.
                handler.removeMessages(13639);
                handler.removeMessages(13640, device);
                // Without connect permission the GATT is not closed, but it is still dropped from
                // gattMap below.
                if (CommonUtil.checkHasConnectPermission(context)) gatt.close();
                // A device in state 1 before the drop becomes 0, a normal disconnect; any other
                // state becomes 2. Example: a link lost during discovery is still 3, so listeners
                // receive 2.
                boolean wasConnected = getConnectState(device) == 1;
                setBleState(device, wasConnected ? 0 : 2);
                onGattReady(device, gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handleServicesDiscovered(BleGattManager.this, gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // Only the CCCD write of a connect in progress counts; descriptor writes on a link
            // already in state 1, or on any other descriptor, are ignored.
            if (!CccdUuid.uuid.equals(descriptor.getUuid()) || getConnectState(device) != 3) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onAttemptFailed(device);
                return;
            }
            // Success ends the retry series, leaving the counter at 0 for the next connect.
            attemptCount = 0;
            notifier.onNotificationStatus(device, characteristic.getService().getUuid(), characteristic.getUuid(), true);
            // The guarded add keeps connectedDevices free of duplicates when a device connects
            // again.
            if (!connectedDevices.contains(device)) connectedDevices.add(device);
            mtuMap.put(device.getAddress(), BluetoothUtil.formatBleMtu(20));
            // The first device to finish becomes the one in use; an existing one is kept.
            if (connectedDevice == null) connectedDevice = device;
            // Set last, so listeners told of state 1 already find the device in connectedDevices
            // and mtuMap.
            setBleState(device, 1);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            BluetoothDevice device = gatt.getDevice();
            // Three bytes of ATT header are taken off: an MTU of 247 gives formatBleMtu(244).
            int payload = BluetoothUtil.formatBleMtu(mtu - 3);
            // A failed exchange, or one for a device not in state 1, leaves the stored value
            // alone, but listeners still get the computed value and the status.
            if (status == BluetoothGatt.GATT_SUCCESS && isConnected(device)) {
                mtuMap.put(device.getAddress(), payload);
            }
            notifier.onMtuChanged(device, payload, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are read here on the callback thread, before the post to listeners.
            notifier.onDataNotify(gatt.getDevice(), characteristic.getService().getUuid(), characteristic.getUuid(),
                    characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write result, success or not, goes to the queue; only the device is passed,
            // not the characteristic.
            writeQueue.onWriteFinished(gatt.getDevice(), status == BluetoothGatt.GATT_SUCCESS);
        }
    };

    public BleGattManager(Context context, ConnectManager bondManager, ConnectConfig config, BleEventCallback listener) {
        this.context = context;
        this.bondManager = bondManager;
        this.config = config;
        // Messages on this handler are dispatched by MessageDispatcher kind 1, which receives this
        // manager.
        this.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(this, 1));
        if (listener != null) notifier.listeners.add(listener);
    }

    /**
     * Only state 1 counts; a device in state 3 is still connecting.
     */
    public boolean isConnected(BluetoothDevice device) {
        return device != null && getConnectState(device) == 1;
    }

    /** Whether an MTU request that timed out can be passed over: the GATT link is still up. */
    public boolean needsMtuChange(BluetoothDevice device) {
        return isConnected(device) && getGatt(device) != null;
    }

    /** Queues one write of data to the characteristic; false when the device is not linked. */
    public boolean write(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // A device not in state 1 is refused before the queue sees the write; true only means the
        // write was queued.
        return isConnected(device) && writeQueue.addSendTask(device, serviceUuid, characteristicUuid, data, new WriteResultCallback(27));
    }

    public BluetoothGatt getGatt(BluetoothDevice device) {
        return device == null ? null : gattMap.get(device.getAddress());
    }

    public int getConnectState(BluetoothDevice device) {
        // Null or unknown devices read as 0, disconnected.
        Integer state = device == null ? null : stateMap.get(device.getAddress());
        return state == null ? 0 : state;
    }

    /**
     * True once a GATT link was requested or the device was already connected; the outcome arrives
     * later as state changes.
     */
    public boolean connect(BluetoothDevice device) {
        if (device == null || !CommonUtil.checkHasConnectPermission(context)) return false;
        // Already connected: state 1 is sent again so listeners hear it, and no new GATT is
        // opened.
        if (isConnected(device)) {
            setBleState(device, 1);
            return true;
        }
        // Set before connectGatt so callbacks from the new link find the device connecting.
        connectingDevice = device;
        pendingDevice = device;
        attemptCount = 0;
        // State 3 must be in place before the link comes up, because onDescriptorWrite accepts the
        // CCCD result only in state 3.
        setBleState(device, 3);
        // autoConnect false and the LE transport: a direct BLE connect.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            setBleState(device, 2);
            return false;
        }
        gattMap.put(device.getAddress(), gatt);
        // Armed only after the GATT is stored, so a null GATT fails without a pending timeout.
        handler.sendMessageDelayed(handler.obtainMessage(13639, device), CONNECT_TIMEOUT_MS);
        return true;
    }

    /** A connected device becomes the one in use again. */
    public void reconnect(BluetoothDevice device) {
        if (isConnected(device)) connectedDevice = device;
    }

    /**
     * Only asks for the disconnect; closing and the state change follow in
     * onConnectionStateChange, and 13640 covers a callback that never comes.
     */
    public void disconnect(BluetoothDevice device) {
        BluetoothGatt gatt = getGatt(device);
        if (gatt == null || !CommonUtil.checkHasConnectPermission(context)) return;
        gatt.disconnect();
        handler.sendMessageDelayed(handler.obtainMessage(13640, device), CLOSE_TIMEOUT_MS);
    }

    /**
     * Every state change goes through here, apart from the clear in release, so listeners hear
     * each change.
     */
    public void setBleState(BluetoothDevice device, int state) {
        if (device == null) return;
        JL_Log.i(TAG, "-setBleState- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", state : " + state);
        stateMap.put(device.getAddress(), state);
        // Leaving 3 in any direction ends the device's connect.
        if (state != 3 && BluetoothUtil.deviceEquals(device, connectingDevice)) {
            connectingDevice = null;
        }
        // On 0 or 2 the device's MTU, pending writes and list entry are dropped; if it was in use,
        // the next takes over. Example: with [A, B] and A dropping, B becomes connectedDevice.
        if (state == 0 || state == 2) {
            connectedDevices.remove(device);
            mtuMap.remove(device.getAddress());
            writeQueue.clear(device);
            if (BluetoothUtil.deviceEquals(device, connectedDevice)) {
                connectedDevice = connectedDevices.isEmpty() ? null : connectedDevices.get(0);
            }
        }
        notifier.onConnection(device, state);
    }

    /** The device's GATT is closed: it is forgotten. */
    public void onGattReady(BluetoothDevice device, BluetoothGatt gatt) {
        // Identity check: closing an older GATT does not remove a newer one stored under the same
        // address by a later connect.
        if (device != null && gattMap.get(device.getAddress()) == gatt) {
            gattMap.remove(device.getAddress());
        }
    }

    /**
     * Also the shared failure path for discovery errors and spent notification tries: it closes
     * the link itself and reports 2 even when no GATT is left.
     */
    public void onDiscoverTimeout(BluetoothDevice device) {
        BluetoothGatt gatt = getGatt(device);
        if (gatt != null && CommonUtil.checkHasConnectPermission(context)) {
            gatt.disconnect();
            gatt.close();
            onGattReady(device, gatt);
        }
        setBleState(device, 2);
    }

    /** Service discovery ended: notifications are turned on for the RCSP notify characteristic. */
    public static void handleServicesDiscovered(BleGattManager manager, BluetoothGatt gatt, int status) {
        BluetoothDevice device = gatt.getDevice();
        // Discovery answered, so its timeout is cancelled whatever the status.
        manager.handler.removeMessages(13641);
        manager.discoveringDevice = null;
        // Both the service and its notify characteristic must exist; otherwise the link is torn
        // down as a failed connect.
        BluetoothGattService service = gatt.getService(manager.config.getBleServiceUuid());
        if (status != BluetoothGatt.GATT_SUCCESS || service == null
                || service.getCharacteristic(manager.config.getBleNotifyUuid()) == null) {
            JL_Log.w(TAG, "-onServicesDiscovered- no rcsp service. status : " + status);
            manager.onDiscoverTimeout(device);
            return;
        }
        // Posted rather than run inline, so the enable try runs on the main looper and not in the
        // GATT callback.
        manager.handler.post(new CallbackRunnable(manager, device, manager.config.getBleServiceUuid(),
                manager.config.getBleNotifyUuid(), 0));
    }

    /** One try at enabling notifications on the characteristic. */
    @SuppressWarnings("deprecation")
    public boolean attempt(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid) {
        // False means the try could not start; true only means the CCCD write was issued, and its
        // result arrives in onDescriptorWrite.
        BluetoothGatt gatt = getGatt(device);
        if (gatt == null || !CommonUtil.checkHasConnectPermission(context)) return false;
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        // setCharacteristicNotification enables delivery on the phone's side; the CCCD write below
        // asks the remote device to start notifying.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CccdUuid.uuid);
        if (descriptor == null) return false;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /** A try failed: the next one follows, until CallbackRunnable gives up (count back at 0). */
    public void onAttemptFailed(BluetoothDevice device) {
        // A counter at 0 means no tries remain, so the connect fails through onDiscoverTimeout.
        if (attemptCount == 0) {
            JL_Log.w(TAG, "-enableNotification- failed. " + BluetoothUtil.printBtDeviceInfo(device));
            onDiscoverTimeout(device);
            return;
        }
        handler.postDelayed(new CallbackRunnable(this, device, config.getBleServiceUuid(), config.getBleNotifyUuid(), 0),
                ATTEMPT_DELAY_MS);
    }

    public void release() {
        // Drops every pending timeout and queued try before closing, so none fire on a released
        // manager.
        handler.removeCallbacksAndMessages(null);
        for (BluetoothGatt gatt : gattMap.values()) {
            if (CommonUtil.checkHasConnectPermission(context)) {
                gatt.disconnect();
                gatt.close();
            }
        }
        // The maps are cleared without setBleState, so listeners are not told the links dropped.
        gattMap.clear();
        stateMap.clear();
        mtuMap.clear();
        connectedDevices.clear();
        writeQueue.clear(null);
        connectingDevice = null;
        connectedDevice = null;
        // Notifier's own handler is not cleared, but events it still holds build their listener
        // copy when they run and so find none.
        notifier.listeners.clear();
    }
}
