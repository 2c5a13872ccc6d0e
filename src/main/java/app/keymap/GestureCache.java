package app.keymap;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture settings the headset holds (active) and the ones being written to it (pending),
 * shared by the gesture flows of the device controls.
 */
public final class GestureCache {
    public static List active = new ArrayList();
    public static List pending = new ArrayList();

    private GestureCache() {
    }
}
