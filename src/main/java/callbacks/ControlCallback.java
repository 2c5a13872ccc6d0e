package callbacks;

import android.bluetooth.BluetoothDevice;

import report.DeviceReport;
import scan.ScanResult2;
import voice.BluetoothError;

/**
 * Listener of a device control: device readiness, values, codes, states and results, the
 * adapter flags, found devices and errors.
 */
public interface ControlCallback {
    void onDeviceReady(BluetoothDevice device);

    void onDeviceReport(BluetoothDevice device, DeviceReport report);

    void onDeviceValue(BluetoothDevice device, int value);

    void onDeviceCode(BluetoothDevice device, int value);

    void onFlagsChanged(boolean status, boolean value);

    void onError(BluetoothError error);

    void onDeviceState(BluetoothDevice device, int value);

    void onFlagsReported(boolean status, boolean value);

    void onDeviceResult(BluetoothDevice device, int handle);

    void onScanResult(BluetoothDevice device, ScanResult2 scanResult);
}
