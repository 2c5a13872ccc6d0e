package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API manager: o the connections of its clients by key (a_2 to d0_2), s the handler their
 * results are handed on.
 */
public final class h_2 {
    public final Map o = new ConcurrentHashMap();
    public final Handler s;

    public h_2(Looper looper) {
        this.s = new Handler(looper);
    }
}
