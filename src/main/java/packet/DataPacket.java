package packet;

import android.bluetooth.BluetoothDevice;

import reader.ReadCallback;

/**
 * One unit of the OTA engine's data path. Type 1 is data received from device; type 0 a command
 * sent to it, kept with its callback (session) until its answer comes: its sequence (requestId),
 * the time it went out, how often it was resent and the timeout task armed for it.
 */
public class DataPacket {
    public int type;
    public BluetoothDevice device;
    public byte[] data;
    public Ab155xDeviceControl command;
    public ReadCallback session;
    public int requestId;
    public int timeout;
    public int resendCount;
    public long sendTime;
    public Runnable timeoutTask;

    @Override
    public String toString() {
        return "DataPacket{type=" + type + ", device=" + device + ", data size=" + (data == null ? 0 : data.length)
                + ", command=" + command + ", requestId=" + requestId + ", resendCount=" + resendCount + '}';
    }
}
