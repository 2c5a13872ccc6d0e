/*
 * Holds the state of one authentication attempt on a Bluetooth device: the device, two result
 * flags, the random data and a retry count. All fields are public and mutable, and toString prints
 * the random data as hex.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

import unnamed.LogHelper;

import hex.HexFormatter;

public final class AuthTask {
    public BluetoothDevice device;
    public boolean isAuthProgressResult;
    public boolean isAuthDevice;
    public byte[] randomData;
    public int retryNum;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AuthTask{device=");
        sb.append(this.device);
        sb.append(", isAuthProgressResult=");
        sb.append(this.isAuthProgressResult);
        sb.append(", isAuthDevice=");
        sb.append(this.isAuthDevice);
        sb.append(", randomData=");
        sb.append(HexFormatter.toHexString(this.randomData));
        sb.append(", retryNum=");
        return LogHelper.appendAndClose(sb, this.retryNum, '}');
    }
}
