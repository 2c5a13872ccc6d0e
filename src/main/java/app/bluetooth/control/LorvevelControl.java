/*
 * Implements ControlCallback by turning each callback into an event object and handing it to
 * BaseControl.dispatch. The callback is then replayed on the main thread, or queued to the Handler
 * when called from another thread. The kind given to each event picks the matching method in that
 * event's notifyListener. For example, onDeviceCode builds a DeviceEvent of kind 2, which
 * notifyListener turns back into onDeviceCode. Because dispatch needs the queue mode, the flag
 * passed to the constructor must not be 2.
 */
package app.bluetooth.control;

import android.bluetooth.BluetoothDevice;

import app.lorvevel.control.FlowRequest;
import callbacks.ControlCallback;
import events.DeviceDataEvent;
import report.DeviceReport;
import scan.ScanResult2;
import voice.BluetoothError;

public final class LorvevelControl extends BaseControl implements ControlCallback {
    public LorvevelControl(int flag) {
        super(flag);
    }

    @Override
    public final void onDeviceReady(BluetoothDevice device) {
        dispatch(new DeviceOnlyEvent(device, 0));
    }

    @Override
    public final void onDeviceReport(BluetoothDevice device, DeviceReport report) {
        // Device reports use kind 2 and scan results kind 1 of the same DeviceDataEvent class, so
        // the two must stay distinct.
        dispatch(new DeviceDataEvent(2, device, report));
    }

    @Override
    public final void onDeviceValue(BluetoothDevice device, int value) {
        dispatch(new DeviceEvent(device, value, 3));
    }

    @Override
    public final void onDeviceCode(BluetoothDevice device, int value) {
        dispatch(new DeviceEvent(device, value, 2));
    }

    @Override
    public final void onFlagsChanged(boolean status, boolean value) {
        // Kind 0 for changed matches FlagEvent.notifyListener; onFlagsReported uses 1, and any
        // nonzero kind would also be reported.
        dispatch(new FlagEvent(0, status, value));
    }

    @Override
    public final void onError(BluetoothError errorCode) {
        dispatch(new PayloadEvent(errorCode, 0));
    }

    @Override
    public final void onDeviceState(BluetoothDevice device, int value) {
        dispatch(new DeviceEvent(device, value, 0));
    }

    @Override
    public final void onFlagsReported(boolean status, boolean value) {
        dispatch(new FlagEvent(1, status, value));
    }

    @Override
    public final void onDeviceResult(BluetoothDevice device, int handle) {
        dispatch(new DeviceEvent(device, handle, 1));
    }

    @Override
    public final void onScanResult(BluetoothDevice device, ScanResult2 scanResult) {
        dispatch(new DeviceDataEvent(1, device, scanResult));
    }

    @Override
    public final boolean execFlow(FlowRequest message) {
        return false;
    }
}
