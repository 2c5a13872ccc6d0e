package app.compat;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One view's prefetch work: the list it belongs to, whether it must run now, its priority and its
 * distance from the visible area.
 */
public final class PrefetchTask {
    public RecyclerView recyclerView;
    public boolean immediate;
    public int priority;
    public int distance;
}
