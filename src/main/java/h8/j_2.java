package h8;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.atomic.AtomicReference;

import voice.BaseCommand;

/**
 * The RCSP command manager as the connection handler uses it: b sends a command to a device with
 * the callback of its answer. The manager registers itself in INSTANCE when it is created.
 */
public interface j_2 {
    AtomicReference<j_2> INSTANCE = new AtomicReference<>();

    static j_2 e() {
        return INSTANCE.get();
    }

    void b(BluetoothDevice device, BaseCommand command, android.support.v4.media.session.n_2 callback);

    /* The target info the manager holds for a connected device, or null. */
    response.ChipInfo getDeviceInfo(BluetoothDevice device);
}
