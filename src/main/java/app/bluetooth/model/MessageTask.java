package app.bluetooth.model;

import android.bluetooth.BluetoothDevice;

import callback.ErrorHandler;
import voice.RcspPacket;

/**
 * One unit of work for a device's session: an RCSP packet to send (with the callback that waits
 * for its response and how long it waits), or bytes received from the device (what 1, obj).
 */
public class MessageTask {
    public BluetoothDevice device;
    public int type;
    public int what;
    public Object obj;
    public RcspPacket packet;
    public int timeout;
    public ErrorHandler callback;
    /** When the response wait ends, in uptime milliseconds; set when the packet is written. */
    public long deadline;

    @Override
    public String toString() {
        return "MessageTask{device=" + (device == null ? null : device.getAddress()) + ", type=" + type
                + ", what=" + what + ", packet=" + packet + ", timeout=" + timeout + '}';
    }
}
