/*
 * Holds one device's authentication attempt: the device, a random-data byte array, a retry counter
 * and two flags, all public and mutable. toString prints the device through BluetoothUtil and the
 * random bytes as hex.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;

public final class AuthTask {
    public boolean isAuthProgressResult;
    public boolean isAuthDevice;

    public BluetoothDevice device;
    public byte[] randomData;
    public int retryNum;

    @Override
    public final String toString() {
        return "AuthTask{"
               + "device=" + BluetoothUtil.printBtDeviceInfo(device)
               + ", isAuthProgressResult=" + isAuthProgressResult
               + ", isAuthDevice=" + isAuthDevice
               + ", randomData=" + CHexConver.byte2HexStr(randomData)
               + ", retryNum=" + retryNum + '}';
    }
}
