/*
 * Lets a BaseController look up device state: evaluate returns the manager's DeviceState for the
 * device, which callers must treat as possibly null.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import base.BaseController;

public final class SessionBridge extends BaseController {

    public final BluetoothRcspManager manager;

    public SessionBridge(BluetoothRcspManager bluetoothRcspManager) {
        this.manager = bluetoothRcspManager;
    }

    @Override
    public final Object evaluate(BluetoothDevice bluetoothDevice) {
        return this.manager.getDeviceSession(bluetoothDevice);
    }
}
