package com.google.android.gms.common.api.internal;

import java.util.Random;

/**
 * A per-thread value; kind 1 gives each thread its own Random.
 */
public final class x0_2 extends ThreadLocal {
    public final int kind;

    public x0_2(int kind) {
        this.kind = kind;
    }

    @Override
    protected final Object initialValue() {
        return new Random();
    }
}
