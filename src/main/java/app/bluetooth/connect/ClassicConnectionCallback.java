/*
 * Reacts to classic Bluetooth connection and profile events for RcspConnectionManager. A device
 * found in history is resolved to its stored address and, on status 2, marked connected at once or
 * rechecked 300 ms later through message 4115. A device that is the current connecting target but
 * not in history succeeds on status 2 or fails on status 0. A2DP and HFP status go to
 * handleBrEdrProfileStatus with profile ids 1 and 2. The notifier hears of the connection only
 * after this handling.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.ParcelUuid;

import app.bluetooth.callback.BrEdrEventCallback;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * 经典蓝牙连接回调
 */
public final class ClassicConnectionCallback implements BrEdrEventCallback {
    public final RcspConnectionManager manager;

    public ClassicConnectionCallback(RcspConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBrEdrConnection(BluetoothDevice device, int status) { //经典蓝牙连接状态回调
        JL_Log.d("Bluetooth_Rcsp", "-onBrEdrConnection- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
        Handler handler = manager.handler;
        HistoryBluetoothDevice historyDevice = manager.cacheManager.findHistoryDevice(device);
        if (historyDevice != null) {
            // The history address may differ from the callback device, so later checks use this
            // resolved device.
            BluetoothDevice btDevice = BluetoothUtil.getRemoteDevice(historyDevice.getAddress());
            if (status == 2) {
                if (manager.isDeviceConnected(btDevice)) {
                    manager.onConnectSuccess(btDevice);
                } else {
                    //延时300ms后再处理
                    long delay = Math.max(0L, 300L);
                    // Removing before sending leaves at most one pending 4115 recheck, and it
                    // carries the newest device.
                    handler.removeMessages(4115);
                    handler.sendMessageDelayed(handler.obtainMessage(4115, btDevice), delay);
                }
            }
        } else if (device != null && device.equals(manager.getConnectingDevice())) { //新设备处理
            if (status == 2) {
                if (manager.isDeviceConnected(device)) {
                    manager.onConnectSuccess(device);
                }
            } else if (status == 0) {
                // An open link is closed before the failure is reported.
                if (manager.isDeviceConnected(device)) {
                    manager.disconnectBtDevice(device);
                }
                manager.onConnectFailed(device);
            }
        }
        manager.notifier.onBrEdrConnection(device, status);
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        manager.notifier.onA2dpStatus(device, status);
        RcspConnectionManager.handleBrEdrProfileStatus(manager, device, 1, status);
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        manager.notifier.onHfpStatus(device, status);
        RcspConnectionManager.handleBrEdrProfileStatus(manager, device, 2, status);
    }

    @Override
    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] parcelUuids) {
        manager.notifier.onDeviceUuidsDiscovery(device, parcelUuids);
    }

    @Override
    public void onProfileServiceChanged(boolean enabled, int state, BluetoothProfile btProfile) {

    }
}
