/*
 * Maps string keys built from a Bluetooth device, a channel and a role to command objects, with a
 * process-wide instance created on first use. findSession builds the key with keyFor and looks it
 * up in sessions, which returns null when there is no entry.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import voice.BaseCommand;

import java.util.HashMap;

public final class DeviceSessionRegistry {

    public final HashMap sessions;

    public static DeviceSessionRegistry sharedInstance;

    public static volatile DeviceSessionRegistry instance = null;

    /**
     * Both branches create an empty map, so type does not change the result.
     */
    public DeviceSessionRegistry(int type) {
        switch (type) {
            case 1:
                sessions = new HashMap();
                return;
            default:
                sessions = new HashMap();
                return;
        }
    }

    /**
     * Example: a device whose getAddress returns X, with channel 3 and role 1, gives "X-3-1"; a
     * null device with role -1 gives just "3", because a negative role adds no suffix.
     */
    public static String keyFor(BluetoothDevice device, int channel, int role) {
        StringBuilder sb = new StringBuilder();
        String address = (device != null)
            ? (device.getAddress() + "-")
            : "";
        String key = sb.append(address)
                .append(String.valueOf(channel))
                .toString();
        if (role >= 0) {
            key += "-" + role;
        }
        return key;
    }

    public static DeviceSessionRegistry getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (DeviceSessionRegistry.class) {
                if (instance == null) {
                    // Create instance then assign to volatile `instance` so readers
                    // outside the synchronized block see a fully initialized object.
                    instance = new DeviceSessionRegistry(0);
                }
            }
        }
        return instance;
    }

    public BaseCommand findSession(BluetoothDevice device, int channel, int role) {
        String key = keyFor(device, channel, role);
        return (BaseCommand) sessions.get(key);
    }
}
