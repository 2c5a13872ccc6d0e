package androidx.datastore.preferences.protobuf;

import model.SingleAction;

/**
 * Progress settings of a firmware update: partition count a, battery threshold (and partition
 * scheme) b, current partition c, and the action in progress d.
 */
public final class l_2 {
    public int a;
    public int b;
    public int c;
    public SingleAction d;
}
