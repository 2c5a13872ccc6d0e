/*
 * Captures one characteristic write: the device, service, characteristic, bytes and write type.
 * The same five values are replayed unchanged to a GattCallback or a BluetoothEventListener.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.dispatch.Invocation;

public final class GattWriteEvent implements GattEvent, Invocation {

    public final BluetoothDevice device;
    public final UUID service;
    public final UUID charac;
    /**
     * Stored by reference, so any later change to the caller's array shows in what receivers get.
     */
    public final byte[] data;
    public final int writeType;

    public GattWriteEvent(BluetoothDevice device, UUID service, UUID charac,
                   byte[] data, int writeType) {
        this.device = device;
        this.service = service;
        this.charac = charac;
        this.data = data;
        this.writeType = writeType;
    }

    @Override
    public void dispatchTo(GattCallback callback) {
        callback.onCharacteristicWrite(device, service, charac, data, writeType);
    }

    @Override
    public void invoke(Object target) {
        ((BluetoothEventListener) target).onCharacteristicWrite(device, service, charac, data, writeType);
    }
}
