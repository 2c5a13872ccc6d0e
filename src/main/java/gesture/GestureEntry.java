package gesture;

/**
 * One gesture-to-action pair as the device's key map stores it.
 */
public class GestureEntry {
    public int gestureId;
    public int actionId;

    public GestureEntry() {
    }

    public GestureEntry(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }
}
