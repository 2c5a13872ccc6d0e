package attr;

import android.bluetooth.BluetoothDevice;

/**
 * One storage of a device (USB, SD card, flash) named in its system information, and the device
 * it belongs to.
 */
public class AttrItem {
    public final int attrType;
    public BluetoothDevice device;

    public AttrItem(int attrType) {
        this.attrType = attrType;
    }
}
