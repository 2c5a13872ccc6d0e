package device;

/**
 * Receives each window layout of the activity it listens to.
 */
public interface DiscoveryThread {
    void accept(Ab1562DeviceControl layout);
}
