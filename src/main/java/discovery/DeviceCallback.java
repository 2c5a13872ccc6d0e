package discovery;

/**
 * Told by a discovery thread whether it may handle a device and when its status changes.
 */
public interface DeviceCallback {
    void onStatusChanged(DiscoveryThread thread, boolean flag);

    boolean canHandle(DiscoveryThread thread);
}
