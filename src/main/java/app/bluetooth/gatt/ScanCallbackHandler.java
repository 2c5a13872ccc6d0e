/*
 * Receives BLE scan callbacks for a GattClient in one of two modes fixed at construction. Both
 * modes log results and failures, and both call scheduleConnectableNotify when a scanned device's
 * address equals the client's linkParams.address. Mode 0 checks Bluetooth permissions before
 * reading device names and acts on every callback type. Any other mode skips the permission check,
 * ignores match-lost callbacks, and clears the client's isCheckingConnectable flag when a scan
 * fails.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.List;

import compat.CoroutineResults;
import util.LogUtil;

public final class ScanCallbackHandler extends ScanCallback {
    public final int mode;
    public final GattClient owner;

    public ScanCallbackHandler(GattClient client, int mode) {
        super();
        this.mode = mode;
        this.owner = client;
    }

    @Override
    public void onBatchScanResults(List results) {
        switch (mode) {
            case 0:
                super.onBatchScanResults(results);
                GattClient client = this.owner;
                // A nonzero result is treated as denied, and then no device from the batch is
                // logged.
                if (CoroutineResults.checkPermission(client.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                    ((LorvevelLogger) client.a).d(client.tag, "onBatchScanResults checkSelfPermission fail");
                } else {
                    // Batch results are only logged here; they never lead to
                    // scheduleConnectableNotify, whatever their address.
                    Iterator it = results.iterator();
                    while (it.hasNext()) {
                        ScanResult scanResult = (ScanResult) it.next();
                        Object logger = client.a;
                        String tag = client.tag;
                        StringBuilder sb = new StringBuilder();
                        sb.append("Batch device found: ");
                        sb.append(scanResult.getDevice().getName());
                        sb.append(" - ");
                        sb.append(scanResult.getDevice().getAddress());
                        ((LorvevelLogger) logger).d(tag, sb.toString());
                    }
                }
                break;
            // Other modes do nothing with batch results beyond the superclass call.
            default:
                super.onBatchScanResults(results);
                break;
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        switch (mode) {
            case 0:
                super.onScanFailed(errorCode);
                GattClient client = this.owner;
                ((LorvevelLogger) client.a).e(client.tag, "Scan failed with error: " + errorCode);
                break;
            default:
                super.onScanFailed(errorCode);
                GattClient client2 = this.owner;
                ((LorvevelLogger) client2.a).e(client2.tag, "function = onScanFailed(): errorCode: " + errorCode);
                // Only this mode resets isCheckingConnectable on failure; mode 0 just logs the
                // error code.
                this.owner.isCheckingConnectable = false;
                break;
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        switch (mode) {
            case 0:
                super.onScanResult(callbackType, result);
                GattClient client = this.owner;
                // API level 31 and later require BLUETOOTH_CONNECT before device names are read;
                // older levels check BLUETOOTH instead. Either denial returns before anything is
                // logged or scheduled.
                if (Build.VERSION.SDK_INT >= 31) {
                    if (CoroutineResults.checkPermission(client.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                        ((LorvevelLogger) client.a).d(client.tag, "onScanResult checkSelfPermission BLUETOOTH_CONNECT fail");
                        return;
                    }
                } else if (CoroutineResults.checkPermission(client.context, "android.permission.BLUETOOTH") != 0) {
                    ((LorvevelLogger) client.a).d(client.tag, "onScanResult checkSelfPermission BLUETOOTH fail");
                    return;
                }
                Object logger = client.a;
                String tag = client.tag;
                StringBuilder sb = new StringBuilder();
                sb.append("Device found: ");
                sb.append(result.getDevice().getName());
                sb.append(" - ");
                sb.append(result.getDevice().getAddress());
                ((LorvevelLogger) logger).d(tag, sb.toString());
                // getName() can return null for a device with no known name, so such devices are
                // logged by address alone as unknown.
                if (result.getDevice().getName() == null) {
                    Object logger2 = client.a;
                    String tag2 = client.tag;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("state = Scanned LE Device: Unknown device: ");
                    sb2.append(result.getDevice().getAddress());
                    ((LorvevelLogger) logger2).d(tag2, sb2.toString());
                } else {
                    Object logger3 = client.a;
                    String tag3 = client.tag;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("state = Scanned LE Device: ");
                    sb3.append(result.getDevice().getName());
                    sb3.append("; ");
                    sb3.append(result.getDevice().getAddress());
                    ((LorvevelLogger) logger3).d(tag3, sb3.toString());
                }
                // Mode 0 does not look at callbackType, so even a match-lost result for the target
                // address schedules the notify. String equals is case-sensitive, so
                // linkParams.address must use the same letter case that getAddress() returns.
                if (result.getDevice().getAddress().equals(client.linkParams.address)) {
                    ((LorvevelLogger) client.a).d(client.tag, "onScanResult get");
                    client.scheduleConnectableNotify(result.getDevice());
                }
                break;
            default:
                // This mode reads the device without any permission check, unlike mode 0.
                super.onScanResult(callbackType, result);
                GattClient client3 = this.owner;
                LogUtil.logValue("function = onScanResult(): callbackType: ", callbackType, (LorvevelLogger) client3.a, client3.tag);
                // 4 = CALLBACK_TYPE_MATCH_LOST
                if (callbackType != 4) {
                    BluetoothDevice device = result.getDevice();
                    // Only a matching address in a result other than match-lost schedules the
                    // notify; any other result falls through to the final break.
                    if (device.getAddress().equals(this.owner.linkParams.address)) {
                        this.owner.scheduleConnectableNotify(device);
                        break;
                    }
                }
                break;
        }
    }
}
