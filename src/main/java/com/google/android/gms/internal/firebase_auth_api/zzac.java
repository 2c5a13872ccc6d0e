package com.google.android.gms.internal.firebase_auth_api;

/**
 * String helpers: zzb gives "" for null.
 */
public final class zzac {
    private zzac() {
    }

    public static String zzb(String value) {
        return value == null ? "" : value;
    }
}
