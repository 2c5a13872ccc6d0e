package network;

/*
 * Stand-in for the connectivity plugin's network listener (another plugin, outside this app): the
 * sink that takes the network types, and the connectivity whose manager is asked.
 */
public class NetworkCapabilityHolder {
    public final EventSink eventSink;
    public final Connectivity connectivity;

    public NetworkCapabilityHolder(EventSink eventSink, Connectivity connectivity) {
        this.eventSink = eventSink;
        this.connectivity = connectivity;
    }

    /* Takes one event for the engine side. */
    public interface EventSink {
        void a(Object event);
    }

    /* The system connectivity service. */
    public static final class Connectivity {
        public final Object manager;

        public Connectivity(Object manager) {
            this.manager = manager;
        }
    }
}
