/*
 * Forwards connection-level events to manager.notifier, calling prepareDevice before
 * onConnectDevice. When the adapter is initialised and on, it also scans the BLE devices the
 * system already reports as connected. It announces each history device not yet handled here as a
 * new connection marked connectedBySystem.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.callback.ConnectionEventCallback;
import app.bluetooth.model.ConnectOptions;

import com.jieli.bluetooth.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

import voice.BluetoothError;

public final class ConnectionEventListener implements ConnectionEventCallback {
    public final RcspConnectionManager manager;

    public ConnectionEventListener(RcspConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectDevice(BluetoothDevice device, ConnectOptions options) {
        manager.notifier.prepareDevice(device);
        manager.notifier.onConnectDevice(device, options);
    }

    @Override
    public void onDeviceChanged(BluetoothDevice device, ConnectOptions options) {
        manager.notifier.onDeviceChanged(device, options);
    }

    @Override
    public void onError(BluetoothError error) {
        manager.notifier.onError(error);
    }

    @Override
    public void onAdapterStatus(boolean isInit, boolean isBTOn) {
        manager.notifier.onAdapterStatus(isInit, isBTOn);
        // Both flags must be true; otherwise only the notifier hears the adapter status.
        if (!isInit || !isBTOn) return;
        List<BluetoothDevice> connectedList = BluetoothUtil.getConnectedBleDeviceList(manager.context);
        if (connectedList == null) return;
        for (BluetoothDevice device : connectedList) {
            if (manager.cacheManager.findHistoryDevice(device) == null) continue;
            if (manager.bleConnector.isConnected(device)) continue;
            // scanType picks which classic-connector list to check: bleDevices when it is 1,
            // classicDevices otherwise. A copy of that list is searched, not the live list.
            if ((manager.classicConnector.scanType == 1
                    ? new ArrayList<>(manager.classicConnector.bleDevices)
                    : new ArrayList<>(manager.classicConnector.classicDevices)).contains(device)) continue;
            //逻辑：同时为连接状态
            manager.notifier.prepareDevice(device);
            ConnectOptions options = new ConnectOptions();
            options.connectedBySystem = true;
            manager.notifier.onConnectDevice(device, options);
        }
    }
}
