/*
 * Adds itself to the host's data listeners when constructed and removes itself in destroy. Each
 * read method calls send, which records the command id as pending, arms a timeout on the given
 * Handler, then sends the frame. onHostPacketReceived matches a response frame's id to the pending
 * id, cancels the timeout and decodes the value by id. onTimeout and fail turn a missing or
 * rejected answer into listener calls. pendingId is shared by the caller, the host's receive path
 * and the Handler, and is read and changed under the lock on this.
 */
package com.lorvevel.libcommon;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.host.AbstractHost;
import app.host.HostDataListener;
import app.host.TxPacket;
import link.LinkAddress;
import packet.Packet;

/**
 * Reads what identifies a headset at connect time: chip name, NVDM version, device role and
 * device type. Each read sends one command frame on the host and waits for the answer with the
 * same id ([status][value...]); the answer, a failure or a timeout goes to the registered
 * LorvevelCommonListeners. One read runs at a time.
 */
public class LorvevelCommonMgr implements HostDataListener {
    private static final String TAG = "LorvevelCommonMgr";
    static final int ID_CHIP_NAME = 0x0301;
    static final int ID_NVDM_VERSION = 0x0302;
    static final int ID_DEVICE_ROLE = 0x0303;
    static final int ID_DEVICE_TYPE = 0x0304;
    private static final long TIMEOUT_MS = 2000L;

    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    private final LorvevelCommonListenerMgr listenerMgr = new LorvevelCommonListenerMgr();
    private final String address;
    private final AbstractHost host;
    private final Handler handler;
    /**
     * Kept as one Runnable instance so that removeCallbacks can find and cancel the posted
     * timeout.
     */
    private final Runnable timeoutTask = this::onTimeout;
    private boolean stopWhenFail;
    private String chipType;
    /**
     * -1 means no read is pending. A new send overwrites the id, so an answer to the earlier read
     * is then ignored.
     */
    private int pendingId = -1;

    public LorvevelCommonMgr(String address, AbstractHost host, LinkAddress linkAddress, Handler handler) {
        this.address = address;
        this.host = host;
        this.handler = handler;
        host.addDataListener(TAG, this);
    }

    public final void addListener(String tag, LorvevelCommonListener listener) {
        listenerMgr.addListener(tag, listener);
    }

    /**
     * With true, a failed or unanswered read ends as onStopped instead of being reported as a
     * failure or a timeout.
     */
    public final void setMgrStopWhenFail(boolean stop) {
        stopWhenFail = stop;
    }

    public final void setChipType(String chipType) {
        logger.d(TAG, "setChipType: " + chipType);
        this.chipType = chipType;
    }

    public final void readChipName() {
        send(ID_CHIP_NAME);
    }

    public final void getNvdmVersion() {
        send(ID_NVDM_VERSION);
    }

    public final void getDeviceRole() {
        send(ID_DEVICE_ROLE);
    }

    public final void getDeviceType() {
        send(ID_DEVICE_TYPE);
    }

    public final void destroy() {
        synchronized (this) {
            // Clearing the id first makes a response that races with destroy get rejected.
            pendingId = -1;
        }
        handler.removeCallbacks(timeoutTask);
        host.removeDataListener(TAG);
        listenerMgr.clearListener();
    }

    private void send(int id) {
        synchronized (this) {
            pendingId = id;
        }
        logger.d(TAG, "send 0x" + Integer.toHexString(id) + " to " + address + " (" + chipType + ")");
        // Any earlier timeout is removed so that only one is ever queued. The timeout is armed
        // before sending so that a fast answer still finds it to cancel.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
        if (!host.sendData(new Packet(id).getData())) {
            // When the send fails the timeout is cancelled, so the failure is reported once
            // through fail and never again as a timeout.
            handler.removeCallbacks(timeoutTask);
            fail(id);
        }
    }

    @Override
    public boolean onHostPacketReceived(byte[] rxData) {
        // A response needs at least 7 bytes, because the status sits at index 6 and the value
        // starts at 7. Anything shorter or not of the response type is declined.
        if (rxData == null || rxData.length < 7 || rxData[1] != Packet.TYPE_RESP) {
            return false;
        }
        int id = Packet.readId(rxData);
        synchronized (this) {
            // Checking and clearing under the lock lets only one of the answer and the timeout
            // finish a read.
            if (id != pendingId) {
                return false;
            }
            pendingId = -1;
        }
        handler.removeCallbacks(timeoutTask);
        byte status = rxData[6];
        byte[] value = Arrays.copyOfRange(rxData, 7, rxData.length);
        // A non-zero status fails the read. An empty value also fails it, except for the chip
        // name, where it succeeds as "".
        if (status != 0 || (value.length == 0 && id != ID_CHIP_NAME)) {
            fail(id);
            return true;
        }
        listenerMgr.notifyAppListenersSuccess(stageName(id));
        switch (id) {
            case ID_CHIP_NAME:
                // Trailing spaces or padding are removed, so the bytes of "AB12  " become "AB12".
                listenerMgr.notifyReadChipName(true, new String(value, StandardCharsets.US_ASCII).trim());
                break;
            case ID_NVDM_VERSION:
                listenerMgr.notifyReadNvdmVersion(true, value[0]);
                break;
            case ID_DEVICE_ROLE:
                listenerMgr.notifyReadDeviceRole(true, value[0]);
                break;
            default:
                // The first value byte goes out as the status argument and the second as the type.
                // With a single byte the type is 0.
                listenerMgr.notifyReadDeviceType(value[0], value.length > 1 ? value[1] : 0);
                break;
        }
        return true;
    }

    @Override
    public void onHostScheduleTimeout(TxPacket txPacket) {
    }

    private void onTimeout() {
        int id;
        synchronized (this) {
            id = pendingId;
            pendingId = -1;
        }
        // A negative id means an answer or destroy already finished this read, so the stale
        // timeout does nothing.
        if (id < 0) {
            return;
        }
        logger.d(TAG, stageName(id) + ": response timeout");
        if (stopWhenFail) {
            listenerMgr.onStopped(stageName(id));
        } else {
            listenerMgr.onResponseTimeout();
        }
    }

    private void fail(int id) {
        logger.d(TAG, stageName(id) + ": failed");
        // In stop mode, listeners get only onStopped with the stage name, and no false result.
        if (stopWhenFail) {
            listenerMgr.onStopped(stageName(id));
            return;
        }
        switch (id) {
            case ID_CHIP_NAME:
                listenerMgr.notifyReadChipName(false, "");
                break;
            case ID_NVDM_VERSION:
                listenerMgr.notifyReadNvdmVersion(false, (byte) 0);
                break;
            case ID_DEVICE_ROLE:
                listenerMgr.notifyReadDeviceRole(false, (byte) 0);
                break;
            // The default branch handles ID_DEVICE_TYPE, and it also serves any other id, which
            // cannot occur through the public read methods.
            default:
                listenerMgr.notifyReadDeviceType((byte) 0, (byte) 0);
                break;
        }
    }

    /**
     * These names go to listeners as the stageName of OnRespSuccess and onStopped, and into log
     * lines.
     */
    private static String stageName(int id) {
        switch (id) {
            case ID_CHIP_NAME:
                return "ReadChipName";
            case ID_NVDM_VERSION:
                return "GetNvdmVersion";
            case ID_DEVICE_ROLE:
                return "GetDeviceRole";
            default:
                return "GetDeviceType";
        }
    }
}
