package discovery;

/**
 * A thread that discovers devices.
 */
public class DiscoveryThread extends Thread {
}
