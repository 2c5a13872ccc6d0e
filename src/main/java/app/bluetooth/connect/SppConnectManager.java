/*
 * Keeps one RFCOMM socket per connected classic device, keyed by address, and reports link state
 * and received bytes to its listeners. startConnect hands a device to a ConnectionThread, and
 * onSocketConnected starts a reader that forwards each read until the stream ends. setState is the
 * path for state changes: it ends a pending connect, closes the socket on 0 or 2, then notifies.
 * closeSocket keeps connectedDevices, socketMap and currentDevice in step.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bluetooth.callback.SppEventCallback;
import app.bluetooth.control.MessageDispatcher;
import app.bluetooth.model.ConnectConfig;

/**
 * SPP links of the RCSP library: connects a classic device's RFCOMM socket on the configured SPP
 * UUID (after SDP when the UUID is not known yet), reads what the device sends, writes the app's
 * bytes, and reports each link's state (0 disconnected, 1 connected, 2 failed, 3 connecting,
 * 4 already connected) to its listeners on the main thread.
 */
public final class SppConnectManager {
    private static final String TAG = "Bluetooth_Rcsp";

    /** The listeners of the SPP links' events. */
    public static final class Notifier {
        public final ArrayList<SppEventCallback> listeners = new ArrayList<>();
        /**
         * Main-looper handler: events raised on reader or connection threads are posted, so
         * listeners always run on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void onSppConnection(BluetoothDevice device, int status) {
            handler.post(() -> {
                for (SppEventCallback listener : new ArrayList<>(listeners)) listener.onSppConnection(device, status);
            });
        }

        public void onSppDataNotify(BluetoothDevice device, UUID sppUuid, byte[] data) {
            handler.post(() -> {
                for (SppEventCallback listener : new ArrayList<>(listeners)) listener.onSppDataNotify(device, sppUuid, data);
            });
        }
    }

    public final Context context;
    public final ConnectManager bondManager;
    public ConnectConfig config;
    public final Handler handler;
    public final Notifier notifier = new Notifier();
    /**
     * Order matters: when the current device closes, the first entry left here becomes current.
     */
    public final List<BluetoothDevice> connectedDevices = new CopyOnWriteArrayList<>();
    /**
     * isConnected treats a device as connected only while its address has an entry here.
     */
    public final Map<String, BluetoothSocket> socketMap = new ConcurrentHashMap<>();
    public volatile BluetoothDevice connectingDevice;
    public volatile BluetoothDevice currentDevice;
    /**
     * While this is non-null, startConnect refuses to start another connect.
     */
    public volatile ConnectionThread connectionThread;
    private AclReceiver uuidReceiver;

    public SppConnectManager(Context context, ConnectManager bondManager, ConnectConfig config, SppEventCallback listener) {
        this.context = context;
        this.bondManager = bondManager;
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(this, 4));
        if (listener != null) notifier.listeners.add(listener);
        uuidReceiver = new AclReceiver(this, 4);
        context.registerReceiver(uuidReceiver, new IntentFilter(BluetoothDevice.ACTION_UUID));
    }

    public boolean isConnected(BluetoothDevice device) {
        return device != null && socketMap.containsKey(device.getAddress());
    }

    public void setCurrentDevice(BluetoothDevice device) {
        currentDevice = device;
    }

    /** A connected device becomes the one in use again. */
    public void reconnect(BluetoothDevice device) {
        if (isConnected(device)) setCurrentDevice(device);
    }

    /** Connects the socket on its own thread, unless a connect is already running. */
    public synchronized boolean startConnect(BluetoothDevice device) {
        if (device == null || connectionThread != null) return false;
        ConnectionThread thread = new ConnectionThread(this, device);
        connectionThread = thread;
        thread.start();
        return true;
    }

    /** SDP found the device's UUIDs: the connect waiting for them goes on. */
    public void handleUuidReady(BluetoothDevice device) {
        // UUID results for any device other than the one being connected are ignored.
        if (!BluetoothUtil.deviceEquals(device, connectingDevice)) return;
        if (!BluetoothUtil.deviceHasProfile(device, config.sppUuid)) {
            JL_Log.w(TAG, "-handleUuidReady- device has no spp uuid, try anyway. " + BluetoothUtil.printBtDeviceInfo(device));
        }
        // Returns false when a connect thread already runs, and that result is not acted on here.
        startConnect(device);
    }

    public void setState(BluetoothDevice device, int status) {
        JL_Log.i(TAG, "-SppConnectManager setState- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
        // Any status but 3 ends the pending connect: connectingDevice is cleared and its 41013
        // message removed. Example: status 1 clears it and keeps the socket, while status 2 clears
        // it and also closes the socket.
        if (status != 3 && BluetoothUtil.deviceEquals(device, connectingDevice)) {
            connectingDevice = null;
            handler.removeMessages(41013);
        }
        if (status == 0 || status == 2) {
            closeSocket(device);
        }
        // Comes after the close, so isConnected already returns false when a 0 or 2 is posted.
        notifier.onSppConnection(device, status);
    }

    /** Reads the socket until it closes; each read goes to the listeners. */
    public static void onSocketConnected(SppConnectManager manager, BluetoothDevice device, BluetoothSocket socket) {
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                InputStream in = socket.getInputStream();
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    // buf is reused by the next read while the post runs later, so each event gets
                    // its own copy of the n bytes.
                    manager.notifier.onSppDataNotify(device, manager.config.sppUuid, Arrays.copyOf(buf, n));
                }
            } catch (IOException e) {
                JL_Log.w(TAG, "spp read end : " + e.getMessage());
            }
            // Reports 0 only if this socket is still the mapped one. After closeSocket removed it,
            // or a newer socket replaced it for the same address, the reader ends silently.
            if (manager.socketMap.get(device.getAddress()) == socket) {
                manager.setState(device, 0);
            }
        }, "SppReadThread");
        // Daemon, so a reader blocked in read does not keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    public boolean write(BluetoothDevice device, byte[] data) {
        // Writes on the caller's thread. False for a null device or data, an unconnected device,
        // or an IOException.
        BluetoothSocket socket = device == null ? null : socketMap.get(device.getAddress());
        if (socket == null || data == null) return false;
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            JL_Log.e(TAG, "spp write failed : " + e.getMessage());
            return false;
        }
    }

    public void disconnect(BluetoothDevice device) {
        // Goes through setState, so listeners hear 0 and the socket is closed in one place.
        if (isConnected(device)) setState(device, 0);
    }

    private void closeSocket(BluetoothDevice device) {
        if (device == null) return;
        connectedDevices.remove(device);
        BluetoothSocket socket = socketMap.remove(device.getAddress());
        if (BluetoothUtil.deviceEquals(device, currentDevice)) {
            // Example: with A and B connected and A current, closing A makes B current; closing
            // the last device leaves null.
            currentDevice = connectedDevices.isEmpty() ? null : connectedDevices.get(0);
        }
        if (socket != null) {
            try {
                // Closing makes the reader's blocked read throw, which ends that reader thread.
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        // Sockets close here without setState, so listeners get no state 0 on release, and the
        // readers find their socket unmapped and stay silent.
        for (BluetoothDevice device : new ArrayList<>(connectedDevices)) {
            closeSocket(device);
        }
        connectingDevice = null;
        notifier.listeners.clear();
        if (uuidReceiver != null) {
            context.unregisterReceiver(uuidReceiver);
            uuidReceiver = null;
        }
    }
}
