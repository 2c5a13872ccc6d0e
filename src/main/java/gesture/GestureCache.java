package gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Key map lists of the AB155x and 158x controls: the map read from the device (active), what a
 * partner read still adds (pending), the device's own entries and the entries a set sends.
 */
public final class GestureCache {
    public static List active = new ArrayList();
    public static List pending = new ArrayList();
    public static List deviceGestures = new ArrayList();
    public static ArrayList gesturesToSet = new ArrayList();

    private GestureCache() {
    }
}
