package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services' Scope: an OAuth scope, by its URI in b.
 */
public final class Scope {
    public final String b;

    public Scope(String scopeUri) {
        this.b = scopeUri;
    }
}
