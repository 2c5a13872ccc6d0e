package base;

import android.bluetooth.BluetoothDevice;

/**
 * Base of the objects that map a device to what they hold for it (its session, a filter's
 * verdict); null when they hold nothing for it.
 */
public abstract class BaseController {
    public Object evaluate(BluetoothDevice device) {
        return null;
    }
}
