package gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Key map lists of the AB1568 control: the map read from the device and the entries a set sends.
 */
public final class GestureStore {
    public static List gestures = new ArrayList();
    public static List pending = new ArrayList();

    private GestureStore() {
    }
}
