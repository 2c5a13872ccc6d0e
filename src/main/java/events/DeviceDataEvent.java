package events;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.control.ListenerNotification;
import callbacks.ControlCallback;
import report.DeviceReport;
import scan.ScanResult2;

/**
 * A device callback that carries data: kind 1 a scan result, kind 2 a device report, handed to
 * each ControlCallback listener.
 */
public final class DeviceDataEvent implements ListenerNotification {
    public final int kind;
    public final BluetoothDevice device;
    public final Object data;

    public DeviceDataEvent(int kind, BluetoothDevice device, Object data) {
        this.kind = kind;
        this.device = device;
        this.data = data;
    }

    @Override
    public void notifyListener(Object listener) {
        switch (kind) {
            case 1:
                ((ControlCallback) listener).onScanResult(device, (ScanResult2) data);
                return;
            default:
                ((ControlCallback) listener).onDeviceReport(device, (DeviceReport) data);
                return;
        }
    }
}
