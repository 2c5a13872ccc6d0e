package scan;

/**
 * What a search learned about a found device: its signal strength and whether it was seen by
 * classic discovery.
 */
public class ScanResult2 {
    public int rssi;
    public boolean discovered;

    @Override
    public String toString() {
        return "ScanResult2{rssi=" + rssi + ", discovered=" + discovered + '}';
    }
}
