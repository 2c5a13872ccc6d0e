package app.audio;

import android.bluetooth.BluetoothDevice;

/**
 * A JieLi headset manager as the connection handler uses it: its device (b), the callback of its
 * commands (e) and J, which disconnects it.
 */
public interface q_2 {
    BluetoothDevice getB();

    Object getE();

    void J();
}
