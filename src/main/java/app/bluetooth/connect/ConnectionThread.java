/*
 * Opens one RFCOMM socket to a device for SppConnectManager on its own thread and reports the
 * result through the manager's state. A failed connect closes the socket and sets state 2. A
 * success makes the device current when none is set, registers the socket by address, hands it to
 * onSocketConnected and sets state 1. Every exit clears sppManager.connectionThread.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * 指定设备的SPP数据连接线程
 */
public final class ConnectionThread extends Thread {
    public final SppConnectManager sppManager;
    public final BluetoothDevice device;

    public ConnectionThread(SppConnectManager sppManager, BluetoothDevice device) {
        super("ConnectionThread");
        this.sppManager = sppManager;
        this.device = device;
    }

    @Override
    public synchronized void run() {
        JL_Log.i("Bluetooth_Rcsp", "spp connect start. mDevice : " + BluetoothUtil.printBtDeviceInfo(device) + ", uuid : " + sppManager.config.sppUuid);
        // Without a device or connect permission nothing is attempted; the thread only clears
        // connectionThread and exits.
        if (device != null && CommonUtil.checkHasConnectPermission(sppManager.context)) { //无权限时不连接
            boolean ret = false;
            BluetoothSocket socket = null;
            // A missing SPP record is only logged; the connect is still tried.
            if (!BluetoothUtil.deviceHasProfile(device, sppManager.config.sppUuid)) {
                JL_Log.e("Bluetooth_Rcsp", "device no spp uuid. " + sppManager.config.sppUuid);
            }
            try {
                socket = device.createRfcommSocketToServiceRecord(sppManager.config.sppUuid);
                socket.connect();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                JL_Log.e("Bluetooth_Rcsp", "spp connect occurred exception : " + e.getMessage());
                closeSocket(socket);
                socket = null;
            }
            if (!ret) {
                JL_Log.e("Bluetooth_Rcsp", "spp connect failed. " + BluetoothUtil.printBtDeviceInfo(device));
                sppManager.setState(device, 2);
                sppManager.connectionThread = null;
                return;
            }
            JL_Log.i("Bluetooth_Rcsp", "spp connect ok. " + BluetoothUtil.printBtDeviceInfo(device));
            if (sppManager.currentDevice == null) {
                sppManager.setCurrentDevice(device);
            }
            // Registration runs once per device; a device already in the list only has its state
            // set again.
            if (!sppManager.connectedDevices.contains(device)) {
                sppManager.connectedDevices.add(device);
                sppManager.socketMap.put(device.getAddress(), socket);
                SppConnectManager.onSocketConnected(sppManager, device, socket);
            }
            sppManager.setState(device, 1);
        }
        sppManager.connectionThread = null;
        JL_Log.i("Bluetooth_Rcsp", "ConnectionThread exit");
    }

    /**
     * Tolerates null and swallows close errors, so cleanup cannot throw from the failure path.
     */
    private static void closeSocket(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
