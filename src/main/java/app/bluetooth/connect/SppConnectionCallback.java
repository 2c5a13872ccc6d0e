/*
 * Handles SPP link events for RcspConnectionManager, forwarding each event to manager.notifier and
 * recording link state before filtering with isValidDevice. Status 1 starts authentication until
 * manager.isEdrConnected is true, and after that calls handleSppConnected. Statuses 0 and 2
 * disconnect the device, and every status except 1 is reported through notifyConnectionStatus.
 * Received data must come from a connected device on the configured SPP UUID and is sent either to
 * auth or to the per-device message queue by the same rule.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.callback.SppEventCallback;
import app.bluetooth.model.MessageTask;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.Locale;
import java.util.UUID;

/**
 * SPP连接回调
 */
public final class SppConnectionCallback implements SppEventCallback {
    public final RcspConnectionManager manager;

    public SppConnectionCallback(RcspConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSppConnection(BluetoothDevice device, int status) {
        manager.notifier.onSppConnection(device, status);
        // false marks this as the SPP link, where the BLE callback passes true.
        manager.markLinkState(device, false, status);
        if (!manager.isValidDevice(device)) {
            return;
        }
        JL_Log.i("Bluetooth_Rcsp", String.format(Locale.getDefault(), "-onSppConnection- device : %s, status : %d", BluetoothUtil.printBtDeviceInfo(device), status));
        switch (status) {
            case 1: {
                // A new auth run replaces any earlier one. If it cannot start, the connection
                // fails at once and no status is reported here.
                if (!manager.isEdrConnected(device)) {
                    manager.auth.stopAuth(device, false);
                    boolean ret = manager.auth.startAuth(device);
                    JL_Log.i("Bluetooth_Rcsp", "-onSppConnection- start auth : " + ret);
                    if (!ret) {
                        JL_Log.w("Bluetooth_Rcsp", "-onSppConnection- auth device failed.");
                        manager.onConnectFailed(device);
                        return;
                    }
                    return;
                }
                JL_Log.i("Bluetooth_Rcsp", "-onSppConnection-handleSppConnected >>>>>");
                RcspConnectionManager.handleSppConnected(manager, device);
                return;
            }
            case 0: {
                manager.disconnectBtDevice(device);
            }
            break;
            case 2: {
                manager.disconnectBtDevice(device);
            }
            break;
        }
        manager.notifyConnectionStatus(device, status);
    }

    @Override
    public void onSppDeviceChanged(BluetoothDevice device) {

    }

    @Override
    public void onSppDataNotify(BluetoothDevice device, UUID sppUuid, byte[] recvData) {
        manager.notifier.onSppDataNotify(device, recvData);
        if (!manager.sppConnector.isConnected(device)) return;
        if (!manager.config.sppUuid.equals(sppUuid)) return;
        JL_Log.d("Bluetooth_Rcsp", String.format(Locale.getDefault(), "-onSppDataNotify- device : %s, sppUUID[%s] :::: recv data : \n[%s]", BluetoothUtil.printBtDeviceInfo(device), sppUuid, CHexConver.byte2HexStr(recvData, recvData.length)));
        // Bytes go to authentication until the device counts as connected; after that they are
        // queued as message what 1 for that device.
        if (!manager.isEdrConnected(device)) {
            JL_Log.d("Bluetooth_Rcsp", "-onSppDataNotify- handleAuthData...");
            manager.auth.handleAuthData(device, recvData);
        } else {
            JL_Log.d("Bluetooth_Rcsp", "-onSppDataNotify- addRecvData data >>>");
            MessageTask task = new MessageTask();
            task.what = 1;
            task.device = device;
            task.obj = recvData;
            manager.postDeviceMessage(device, task);
        }
    }
}
