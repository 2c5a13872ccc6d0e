package app.ble;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.UUID;

/**
 * The result of a BLE write the RCSP layer queued (kind 27: RCSP data); a failed write is logged
 * with the bytes it carried.
 */
public final class WriteResultCallback {
    public final int kind;

    public WriteResultCallback(int kind) {
        this.kind = kind;
    }

    public static void onWriteResult(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, boolean result, byte[] data) {
        if (!result) {
            JL_Log.w("Bluetooth_Rcsp", "-writeDataToBLEDevice- failed. device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", uuid : " + characteristicUuid + ", data : " + CHexConver.byte2HexStr(data));
        }
    }
}
