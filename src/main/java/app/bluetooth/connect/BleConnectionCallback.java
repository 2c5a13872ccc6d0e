/*
 * Routes BLE link events into RcspConnectionManager, always passing each event to manager.notifier
 * first. A device queued for switching to SPP is dropped and handed to the SPP path 500 ms later.
 * Otherwise status 1 starts MTU negotiation or authentication, and statuses 0 and 2 tear the
 * device down and report the status. Notified data on the configured service and notify
 * characteristic goes to authentication until manager.isEdrConnected is true, and after that is
 * posted as a per-device message. BLE data is ignored while the same device has an SPP link or an
 * SPP connect in progress.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.DeviceHistoryManager;
import app.bluetooth.callback.BleEventCallback;
import app.bluetooth.model.MessageTask;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.Locale;
import java.util.UUID;

/**
 * BLE连接回调
 */
public final class BleConnectionCallback extends BleEventCallback {
    public final RcspConnectionManager manager;

    public BleConnectionCallback(RcspConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
        manager.notifier.onBleConnection(device, status);
        // Link state is recorded before any filtering, so even devices rejected by isValidDevice
        // below have their BLE state updated.
        manager.markLinkState(device, true, status);
        if (status == 0 || status == 2) {
            JL_Log.i("Bluetooth_Rcsp", "-startConnectSpp- ble : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", ChangeSppParam : " + manager.changeSppTask);
            // This runs before the isValidDevice check and returns without notifying status, so a
            // device being moved to SPP is removed and reconnected over SPP half a second later
            // instead of being reported.
            if (manager.isChangeSppDevice(device)) {
                manager.removeDevice(device);
                manager.handler.postDelayed((Runnable) () ->
                        manager.changeRcspDeviceToSpp(device, false), 500L);
                return;
            }
        }
        if (!manager.isValidDevice(device)) {
            return;
        }
        JL_Log.i("Bluetooth_Rcsp", String.format(Locale.getDefault(), "-onBleConnection- device : %s, status : %d", BluetoothUtil.printBtDeviceInfo(device), status));

        switch (status) {
            case 1: {
                // Status 1 returns in both branches, so notifyConnectionStatus is not called here.
                // A false auth start fails the connection at once.
                if (manager.isEdrConnected(device)) {
                    JL_Log.d("Bluetooth_Rcsp", "-onBleConnection- startChangeMtu >>>> ");
                    RcspConnectionManager.startChangeMtu(manager, device);
                    return;
                } else {
                    manager.auth.stopAuth(device, false);
                    boolean ret = manager.auth.startAuth(device);
                    JL_Log.d("Bluetooth_Rcsp", "-onBleConnection- startAuth : " + ret);
                    if (!ret) {
                        manager.onConnectFailed(device);
                        return;
                    }
                    return;
                }
            }
            // Statuses 0 and 2 both disconnect and then fall through to the status notification
            // below; any other status is only notified.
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
    public void onBleMtuChanged(BluetoothDevice device, int mtu, int status) {
        manager.notifier.onBleMtuChanged(device, mtu, status);
        JL_Log.d("Bluetooth_Rcsp", String.format(Locale.getDefault(), "-onBleMtuChanged- device : %s, mtu : %d, status : %d", BluetoothUtil.printBtDeviceInfo(device), mtu, status));
        // This acts only when a 4113 message is pending. Removing it before calling
        // handleBleConnectedEvent keeps the queued message from also firing, so the connected
        // event is handled once.
        if (manager.handler.hasMessages(4113)) {
            manager.handler.removeMessages(4113);
            JL_Log.i("Bluetooth_Rcsp", "-onBleDataBlockChanged- handleBleConnectedEvent");
            manager.handleBleConnectedEvent(device);
        }
    }

    @Override
    public void onBleDataNotify(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] recvData) {
        manager.notifier.onBleDataNotify(device, serviceUuid, characteristicUuid, recvData);
        // Data is accepted only from a connected device on the configured service and notify
        // characteristic. Null data is dropped before the log line reads its length.
        if (!manager.bleConnector.isConnected(device)) return;
        if (!manager.config.getBleServiceUuid().equals(serviceUuid)) return;
        if (!manager.config.getBleNotifyUuid().equals(characteristicUuid)) return;
        if (recvData == null) return;
        JL_Log.d("Bluetooth_Rcsp", String.format(Locale.getDefault(), "-onBleDataNotify- device : %s, UUID[%s] :::: recv data : \n[%s]", BluetoothUtil.printBtDeviceInfo(device), characteristicUuid, CHexConver.byte2HexStr(recvData, recvData.length)));
        boolean isSppDevice = false;
        if (device != null) {
            // The BLE address is mapped through DeviceHistoryManager to find the matching classic
            // device; if that device has an open SPP link, this BLE data is skipped.
            BluetoothDevice remoteDevice = BluetoothUtil.getRemoteDevice(DeviceHistoryManager.getMappedAddress(device.getAddress()));
            if (remoteDevice != null) {
                isSppDevice = manager.sppConnector.isConnected(remoteDevice);
            }
        }
        if (isSppDevice) {
            JL_Log.w("Bluetooth_Rcsp", "-onBleDataNotify- device spp is connected. skip ble data.");
            return;
        }
        // BLE data is also skipped while an SPP connect is in progress for the same device, judged
        // by DeviceHistoryManager.isSameDevice rather than plain equality.
        if (manager.sppConnector.connectingDevice != null
                && DeviceHistoryManager.isSameDevice(manager.sppConnector.connectingDevice, device)) {
            JL_Log.w("Bluetooth_Rcsp", "-onBleDataNotify- device spp is connecting. skip ble data.");
            return;
        }
        if (!manager.isEdrConnected(device)) {
            JL_Log.d("Bluetooth_Rcsp", "-onBleDataNotify- handle auth data...");
            manager.auth.handleAuthData(device, recvData);
        } else {
            JL_Log.d("Bluetooth_Rcsp", "-onBleDataNotify- addRecvData data >>>");
            MessageTask task = new MessageTask();
            task.what = 1;
            task.device = device;
            task.obj = recvData;
            manager.postDeviceMessage(device, task);
        }
    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value, int status) {
        manager.notifier.onBleWriteStatus(device, serviceUuid, characteristicUuid, value, status);
    }

    @Override
    public void onBleDeviceState(BluetoothDevice device, int type) {

    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean isWrite) {
        manager.notifier.onBleNotificationStatus(device, serviceUuid, characteristicUuid, isWrite);
    }

    @Override
    public void onBleDeviceEvent(BluetoothDevice device) {

    }
}
