package attr;

import android.bluetooth.BluetoothDevice;

/**
 * One storage of the device (USB, SD card 0 / 1, flash, ...), by its attribute type, and the
 * device it belongs to.
 */
public class AttrItem {
    public final int attrType;
    public BluetoothDevice device;

    public AttrItem(int attrType) {
        this.attrType = attrType;
    }

    @Override
    public String toString() {
        return "AttrItem{attrType=" + attrType + ", device=" + (device == null ? null : device.getAddress()) + '}';
    }
}
