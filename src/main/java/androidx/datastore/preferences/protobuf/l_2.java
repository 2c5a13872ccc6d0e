package androidx.datastore.preferences.protobuf;

import model.SingleAction;

/**
 * Progress settings of the AB1562 update: partition count, battery threshold, current partition,
 * and the single action to run next.
 */
public final class l_2 {
    public int a;
    public int b;
    public int c;
    public SingleAction d;
}
