/*
 * Handles Handler messages for one of four owners picked by kind: 0 is DeviceScanner, 1 is
 * ConnectManager, 2 is AudioFocusManager, and any other value is AudioSearchState. Most branches
 * stop a BLE or classic scan, or report a connect timeout, when a delayed message arrives. The
 * focus branch reschedules itself. Every path returns false, so the Handler's own handleMessage
 * still runs afterwards.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.jieli.audio.media_player.AudioFocusManager;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.concurrent.CopyOnWriteArrayList;

import app.audio.search.AudioSearchState;
import logging.AudioLogger;
import voice.BluetoothError;

public final class ScanMessageHandler implements Handler.Callback {
    // Selects which owner type the target holds
    public final int kind;
    public final Object target;

    public ScanMessageHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (kind) {
            case 0:
                DeviceScanner manager = (DeviceScanner) target;
                switch (msg.what) {
                    case 1011:
                        // The stop runs only while a BLE scan is still marked active, so a late
                        // message after a manual stop does nothing.
                        if (manager.bleScanning) {
                            JL_Log.w("Bluetooth_Rcsp", "-MSG_DISCOVERY_BLE_TIMEOUT- stopBLEScan: ");
                            manager.stopBLEScan();
                        }
                        break;
                    case 1022:
                        if (manager.edrDiscovering) {
                            JL_Log.w("Bluetooth_Rcsp", "-MSG_DISCOVERY_EDR_TIMEOUT- stopDeviceScan: ");
                            manager.stopDeviceScan();
                            // Clearing the flag makes a repeat of this message skip the stop.
                            manager.edrDiscovering = false;
                        }
                        break;
                }
                return false;
            case 1:
                ConnectManager conn = (ConnectManager) target;
                int what = msg.what;
                if (what == 1014) {
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    // The timed-out device travels in msg.obj, and without it nothing can be
                    // reported.
                    if (device == null) return false;
                    DeviceListener listener = conn.listener;
                    if (listener != null) listener.onConnectTimeout(device);
                    // The listener hears of the timeout first, then the failure path gets an error
                    // that carries the device address.
                    conn.notifyConnectFailed(device, new BluetoothError(3, 12291, device.getAddress()));
                }
                return false;
            case 2:
                AudioFocusManager mgr = (AudioFocusManager) target;
                CopyOnWriteArrayList fs = (CopyOnWriteArrayList) mgr.items;
                what = msg.what;
                if (what == 0x9966) {
                    // Each run of this message clears resumeOnFocus first, even when the list is
                    // empty.
                    mgr.resumeOnFocus = false;
                    if (fs.isEmpty()) return false;
                    Handler h = (Handler) mgr.handler;
                    // While the list holds items this forms a loop: refresh, then post the same
                    // message 40000 ms later. The hasMessages check keeps a second copy from being
                    // queued.
                    if (!fs.isEmpty() && !h.hasMessages(0x9966)) {
                        mgr.refreshBluetooth(true);
                        h.sendEmptyMessageDelayed(0x9966, 40000L);
                    }
                } else if (msg.obj instanceof String) {
                    // Any other message with a String in obj is treated as an address to validate.
                    mgr.validateAddress((String) msg.obj);
                }
                return false;
            default:
                AudioSearchState s = (AudioSearchState) target;
                String tag = s.tag;
                what = msg.what;
                if (what == 0x1234) {
                    AudioLogger.logEvent(tag, "MSG_STOP_EDR", "stopDeviceScan");
                    s.stopDeviceScan();
                } else if (what==0x1235) {
                    AudioLogger.logEvent(tag, "MSG_STOP_BLE", "stopBLEScan");
                    s.stopBLEScan();
                }
                return false;
        }
    }
}
