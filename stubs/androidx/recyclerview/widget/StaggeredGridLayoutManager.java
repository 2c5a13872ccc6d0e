package androidx.recyclerview.widget;

/*
 * Stand-in for androidx StaggeredGridLayoutManager (served only as an AAR): a layout of items in
 * staggered spans; gapsPending marks that spans were left uneven and need a new layout.
 */
public class StaggeredGridLayoutManager {
    public boolean gapsPending;
    public boolean layoutRequested;

    /** Asks for a new layout when gaps are pending; true when it did. */
    public boolean checkForGaps() {
        if (!gapsPending) {
            return false;
        }
        gapsPending = false;
        layoutRequested = true;
        return true;
    }
}
