package logging;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;

import java.util.List;

/**
 * Device helpers of the OTA library: a device as text for the logs, the devices the system
 * reports connected, and whether two devices are the same one.
 */
public final class DeviceFormatter {
    private DeviceFormatter() {
    }

    public static String describe(Context context, BluetoothDevice device) {
        if (device == null) {
            return "null";
        }
        // The name needs the connect permission; without it only the address is shown.
        String name = CommonUtil.checkHasConnectPermission(context) ? device.getName() : null;
        return "BluetoothDevice{name='" + name + "', address='" + device.getAddress() + "', type=" + device.getType() + '}';
    }

    public static String format(Context context, BluetoothDevice device) {
        return describe(context, device);
    }

    public static List<BluetoothDevice> getConnectedDevices(Context context) {
        return BluetoothUtil.getConnectedBleDeviceList(context);
    }

    public static boolean isSameDevice(BluetoothDevice a, BluetoothDevice b) {
        return BluetoothUtil.deviceEquals(a, b);
    }
}
