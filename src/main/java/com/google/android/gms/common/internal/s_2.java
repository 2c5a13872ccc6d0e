package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.t_2;

/**
 * Puts a call's result into its response object, and returns the response.
 */
public final class s_2 {
    public final com.google.android.gms.common.api.s_2 response;

    public s_2(com.google.android.gms.common.api.s_2 response) {
        this.response = response;
    }

    public com.google.android.gms.common.api.s_2 a(t_2 result) {
        this.response.a = result;
        return this.response;
    }
}
