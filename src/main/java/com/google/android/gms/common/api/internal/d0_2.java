package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.g_2;

import connection.ConnectParam;

/**
 * The connection of one client (b) in the API manager. k(result) takes a failed binding: the
 * result is kept in c and the client disconnected; a() ends the connection too.
 */
public final class d0_2 {
    public final g_2 b;
    public ConnectParam c;

    public d0_2(g_2 client) {
        this.b = client;
    }

    public void a() {
        b.disconnect("connection closed");
    }

    public void k(ConnectParam result) {
        this.c = result;
        b.disconnect("connection failed: " + result);
    }
}
