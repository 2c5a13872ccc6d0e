/*
 * Adapts the newer BLE ScanCallback to one of two owners picked by kind, where 0 means
 * DeviceScanner and any other value means AudioSearchState. Scan failures become error objects on
 * the owner's reporting path. Usable scan results are unpacked into device, RSSI, raw record bytes
 * and connectable flag.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.audio.search.AudioSearchState;
import app.bluetooth2.ScanBase;
import common.MessageFactory;
import voice.BluetoothError;

public final class ScanCallbackForwarder extends ScanCallback {
    // Selects which owner type the target holds
    public final int kind;
    public final Object target;

    public ScanCallbackForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onScanFailed(int errorCode) {
        switch (kind) {
            case 0:
                super.onScanFailed(errorCode);
                ((DeviceScanner) target).notifier.onError(new BluetoothError(5, errorCode, "scan ble error."));
                return;
            default:
                super.onScanFailed(errorCode);
                // AudioSearchState is reached through its ScanBase type here to use the shared
                // event dispatcher.
                ScanBase base = (AudioSearchState) target;
                base.eventDispatcher.dispatchError(MessageFactory.buildWithExtra(8194, errorCode, "Scan ble error."));
                return;
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        switch (kind) {
            case 0:
                super.onScanResult(callbackType, result);
                // Results without a scan record are dropped, since getBytes() below needs one.
                if (result != null && result.getScanRecord() != null) {
                    BluetoothDevice device = result.getDevice();
                    // Unlike the legacy callback, the result's real connectable flag is passed on.
                    boolean isConnectable = result.isConnectable();
                    ((DeviceScanner) target).onDeviceFound(device, result.getRssi(), result.getScanRecord().getBytes(), isConnectable);
                }
                return;
            default:
                super.onScanResult(callbackType, result);
                if (result != null && result.getScanRecord() != null) {
                    BluetoothDevice device = result.getDevice();
                    boolean isConnectable = result.isConnectable();
                    ((AudioSearchState) target).handleFoundDevice(device, result.getRssi(), result.getScanRecord().getBytes(), isConnectable);
                }
                return;
        }
    }
}
