package recycler;

/*
 * Stand-in for androidx RecyclerView's item animator base (served only as an AAR).
 */
public abstract class BaseItemAnimator {
}
