/*
 * BaseController whose evaluate ignores the given device and always returns Boolean.TRUE.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import base.BaseController;

public final class AlwaysTrueHandler extends BaseController {
    @Override
    public final Object evaluate(BluetoothDevice dev) {
        return Boolean.TRUE;
    }
}
