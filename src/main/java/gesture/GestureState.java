package gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Key map lists of the AB1562 control and its listener: the stored map, the one being read
 * (current, gestures, pending) and the agent and partner entries combined.
 */
public final class GestureState {
    public static List stored = new ArrayList();
    public static List current = new ArrayList();
    public static List gestures = new ArrayList();
    public static List pending = new ArrayList();
    public static List combined = new ArrayList();

    private GestureState() {
    }
}
