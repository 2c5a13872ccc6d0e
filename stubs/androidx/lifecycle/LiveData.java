package androidx.lifecycle;

/*
 * Stand-in for androidx LiveData (served only as an AAR), on the lifecycle copy's b0_2: a value
 * posted from any thread waits in mPendingData (NOT_SET when none) under mDataLock until the main
 * thread sets it.
 */
public class LiveData<T> extends b0_2<T> {
    public static final Object NOT_SET = new Object();
    public final Object mDataLock = new Object();
    public volatile Object mPendingData = NOT_SET;

    public void setValue(T value) {
        h(value);
    }
}
