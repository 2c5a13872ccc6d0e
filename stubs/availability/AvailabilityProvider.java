package availability;

/*
 * Stand-in for Google Play services' shared availability checker instance.
 */
public final class AvailabilityProvider {
    public static final ServicesAvailability instance = new ServicesAvailability();

    private AvailabilityProvider() {
    }
}
