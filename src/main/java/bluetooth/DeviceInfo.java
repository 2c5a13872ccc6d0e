package bluetooth;

/**
 * A classic Bluetooth device found by the headset's scan: class, address, rssi and name.
 */
public class DeviceInfo {
    public int deviceClass;
    public byte[] address;
    public int rssi;
    public String name;

    @Override
    public String toString() {
        return "DeviceInfo{deviceClass=" + deviceClass + ", rssi=" + rssi + ", name='" + name + "'}";
    }
}
