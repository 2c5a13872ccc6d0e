package r8;

import android.bluetooth.BluetoothDevice;

/**
 * An MD5 read of one device (b) for a connection manager (c).
 */
public final class g_2 {
    public final f_2 c;
    public final BluetoothDevice b;

    public g_2(f_2 c, BluetoothDevice b) {
        this.c = c;
        this.b = b;
    }
}
