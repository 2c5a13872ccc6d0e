package activity;

/*
 * Stand-in for androidx.activity's holder of one pending runnable (an AAR-only library): the
 * runnable waits here until it is run once.
 */
public class PendingRunnableHolder {
    public Runnable runnable;
}
