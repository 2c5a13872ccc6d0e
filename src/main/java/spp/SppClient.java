package spp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.api.s_2;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import app.text.TaskWorker;
import fota.TaskThread;
import link.LinkAddress;
import link.SppAddress;
import registry.ListenerRegistry;
import statemachine.SppEventListener;

/**
 * The SPP bus to a headset: an RFCOMM socket opened on its own thread, retried every
 * retryInterval ms up to retryLimit times; a reader thread (TaskThread, ConnectedThread) hands
 * what arrives to the listeners.
 */
public final class SppClient extends s_2 {
    public static BluetoothA2dp a2dpProxy;

    public LorvevelLogger logger = LorvevelLogger.getInstance();
    public LinkAddress device;
    public volatile BluetoothSocket socket;
    public Thread connectThread;
    public TaskThread readThread;
    public Object handlerRef;
    public Object lock;
    public int connectTimeout;
    public int retryLimit;
    public int retryInterval;
    public int retryCount;
    public ListenerRegistry listeners;
    public Handler handler;
    public Context context;
    public BluetoothAdapter adapter;
    private final byte[] readBuffer = new byte[1024];

    public SppClient(int kind) {
        super(kind);
    }

    /** Opens the link; the outcome arrives as onConnected or onFailed on the listeners. */
    @Override
    public int k(LinkAddress link) {
        logger.d("LorvevelSPP", "function = open()");
        if (link == null || adapter == null) {
            return 3001;
        }
        synchronized (lock) {
            if (socket != null) {
                return 3003;
            }
            // A connect under way reports its outcome to the listeners.
            if (connectThread != null && connectThread.isAlive() && !connectThread.isInterrupted()) {
                return 0;
            }
            device = link;
            retryCount = 0;
            connectThread = new Thread(this::connect, "SppConnectThread");
            connectThread.start();
        }
        return 0;
    }

    private void connect() {
        while (true) {
            BluetoothSocket candidate = null;
            try {
                candidate = adapter.getRemoteDevice(device.address)
                        .createRfcommSocketToServiceRecord(SppAddress.SPP_UUID);
                candidate.connect();
                synchronized (lock) {
                    if (Thread.currentThread().isInterrupted()) {
                        closeQuietly(candidate);
                        return;
                    }
                    socket = candidate;
                }
                onConnected();
                return;
            } catch (Exception e) {
                logger.d("LorvevelSPP", "state = connect failed: " + e.getMessage());
                closeQuietly(candidate);
                if (++retryCount > retryLimit) {
                    synchronized (lock) {
                        if (connectThread == Thread.currentThread()) {
                            connectThread = null;
                        }
                    }
                    notifyListeners(2, 3001, null);
                    return;
                }
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Closes the link; listeners hear onDisconnected. */
    @Override
    public int a() {
        logger.d("LorvevelSPP", "function = close()");
        BluetoothSocket current;
        synchronized (lock) {
            current = socket;
            socket = null;
            if (connectThread != null) {
                connectThread.interrupt();
            }
        }
        if (current == null) {
            return 3002;
        }
        closeQuietly(current);
        notifyListeners(1, 0, null);
        return 0;
    }

    /** An RFCOMM link needs no set-up: it is ready as soon as it is connected. */
    @Override
    public int j() {
        if (socket == null) {
            return 3002;
        }
        notifyListeners(3, 0, null);
        return 0;
    }

    @Override
    public int n(byte[] data) {
        BluetoothSocket current = socket;
        if (current == null) {
            logger.e("LorvevelSPP", "error = not connected");
            return 3002;
        }
        try {
            current.getOutputStream().write(data);
            current.getOutputStream().flush();
            return 0;
        } catch (IOException e) {
            logger.e(e);
            connectionLost();
            return 3002;
        }
    }

    /**
     * Starts reading once the socket is up; also called when the A2DP link of the device comes up
     * while no socket is open yet, which then opens it.
     */
    public void onConnected() {
        BluetoothSocket current = socket;
        if (current == null) {
            if (device != null && (connectThread == null || !connectThread.isAlive())) {
                k(device);
            }
            return;
        }
        if (Thread.currentThread() != connectThread) {
            return;
        }
        readThread = new TaskThread(this, 5, true);
        readThread.start();
        notifyListeners(0, 0, null);
    }

    public void onA2dpConnected() {
        onConnected();
    }

    /**
     * The A2DP proxy is ready: a worker thread reads the A2DP state of the device, opens the link
     * if it is connected, and closes the proxy (TaskWorker's default kind).
     */
    public static void onA2dpProxyReady(SppClient client, String address) {
        new Thread(new TaskWorker(client, address, 27, false)).start();
    }

    /**
     * Reads what is there once; throws IOException when the link is gone.
     */
    public static void read(SppClient client) throws IOException {
        BluetoothSocket current = client.socket;
        if (current == null) {
            throw new IOException("socket closed");
        }
        InputStream in = current.getInputStream();
        int count = in.read(client.readBuffer);
        if (count < 0) {
            throw new IOException("end of stream");
        }
        if (count > 0) {
            client.notifyListeners(4, 0, Arrays.copyOf(client.readBuffer, count));
        }
    }

    public void connectionLost() {
        BluetoothSocket current;
        synchronized (lock) {
            current = socket;
            socket = null;
        }
        if (current != null) {
            closeQuietly(current);
            notifyListeners(1, 0, null);
        }
    }

    /** 0 connected, 1 disconnected, 2 failed, 3 ready, 4 data. */
    private void notifyListeners(int event, int error, byte[] data) {
        synchronized (listeners) {
            for (Object value : listeners.map.values()) {
                SppEventListener listener = (SppEventListener) value;
                switch (event) {
                    case 0:
                        listener.onConnected();
                        break;
                    case 1:
                        listener.onDisconnected();
                        break;
                    case 2:
                        listener.onFailed(error);
                        break;
                    case 3:
                        listener.onInitialized();
                        break;
                    default:
                        listener.onDataReceived(data);
                        break;
                }
            }
        }
    }

    private void closeQuietly(BluetoothSocket candidate) {
        if (candidate == null) {
            return;
        }
        try {
            candidate.close();
        } catch (IOException e) {
            logger.e(e);
        }
    }
}
