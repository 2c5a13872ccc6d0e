package m9;

import android.bluetooth.BluetoothDevice;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;

/**
 * A Lorvevel headset manager as the connection check uses it: the connected device (c) and its
 * address (e), the listener of its states (b), the listener its device info goes to (h), and the
 * two ways to connect it, over the classic link (I) or LE audio (J).
 */
public interface f_2 {
    c_2 getB();

    BluetoothDevice getC();

    String getE();

    LorvevelDeviceListener getH();

    void I(String name, String address);

    void J(String name, String address);
}
