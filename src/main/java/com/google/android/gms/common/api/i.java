package com.google.android.gms.common.api;

/**
 * An API of Play services that a client connects to, by name.
 */
public final class i {
    public final String a;

    public i(String name) {
        this.a = name;
    }
}
