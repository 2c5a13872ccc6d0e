package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.i;

/**
 * The key a client's connection is kept under in the API manager: the API it connects to.
 */
public final class a_2 {
    public final i a;

    public a_2(i api) {
        this.a = api;
    }
}
