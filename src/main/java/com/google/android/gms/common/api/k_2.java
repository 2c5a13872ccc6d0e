package com.google.android.gms.common.api;

import android.os.Looper;

/**
 * A client's settings: the looper its results are delivered on.
 */
public final class k_2 {
    public final Looper a;

    public k_2(Looper looper) {
        this.a = looper;
    }
}
