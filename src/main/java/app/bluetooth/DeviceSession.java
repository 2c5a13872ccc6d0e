/*
 * Holds what one device's RCSP traffic needs between reads. start must come before traffic is
 * queued, since it creates the queue and its worker; stop fails the queue's waiting commands,
 * quits the worker and drops any partial frame bytes, so the next start begins with an empty
 * buffer. parsePacket is the receive path: it reassembles frames and lets the current queue end
 * the wait of each response.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.bluetooth.connect.RcspDispatcher;
import app.bluetooth.dispatch.SecondaryGattCallbackDispatcher;
import voice.RcspPacket;

/**
 * One connected device's RCSP session: its sequence counter, its worker thread and message queue,
 * and the receive buffer that reassembles RCSP frames split across reads.
 */
public final class DeviceSession {
    public final RcspDispatcher dispatcher;
    public final SecondaryGattCallbackDispatcher listener;
    public int sequence;
    public volatile MessageWorkerThread worker;
    public volatile MessageQueue queue;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public DeviceSession(RcspDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = dispatcher.gattDispatcher;
    }

    /**
     * A second call while a worker exists does nothing, so the queue is created only once per
     * start.
     */
    public synchronized void start() {
        if (worker != null) return;
        queue = new MessageQueue(this);
        MessageWorkerThread thread = new MessageWorkerThread(this);
        worker = thread;
        thread.start();
    }

    public synchronized void stop() {
        MessageQueue oldQueue = queue;
        queue = null;
        if (oldQueue != null) {
            oldQueue.release();
        }
        MessageWorkerThread thread = worker;
        worker = null;
        if (thread != null) {
            thread.quitSafely();
        }
        // Reset under the buffer lock, the same lock parsePacket holds while parsing, so the two
        // never run on the buffer at once.
        synchronized (buffer) {
            buffer.reset();
        }
    }

    /** The whole frames the data completes; responses are matched to the commands awaiting them. */
    public ArrayList<RcspPacket> parsePacket(BluetoothDevice device, byte[] data) {
        ArrayList<RcspPacket> packets;
        synchronized (buffer) {
            packets = RcspPacket.parse(buffer, data);
        }
        // The field is read once into a local because stop may set it to null meanwhile; only
        // responses (type 0) can end a wait.
        MessageQueue currentQueue = queue;
        if (currentQueue != null && packets != null) {
            for (RcspPacket packet : packets) {
                if (packet.type == 0) {
                    currentQueue.markAnswered(packet);
                }
            }
        }
        return packets;
    }
}
