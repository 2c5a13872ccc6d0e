package recycler;

import java.util.ArrayList;

/*
 * Stand-in for androidx RecyclerView's default item animator (served only as an AAR): the
 * removals, moves, changes and additions waiting for the next pass, the batches running, and the
 * durations of moves and changes.
 */
public class ListItemAnimator extends BaseItemAnimator {
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList movesList = new ArrayList();
    public final ArrayList changesList = new ArrayList();
    public final ArrayList additionsList = new ArrayList();
    public long moveDuration = 250L;
    public long changeDuration = 250L;
}
