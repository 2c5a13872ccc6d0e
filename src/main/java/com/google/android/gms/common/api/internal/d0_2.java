package com.google.android.gms.common.api.internal;

import connection.ConnectParam;

/**
 * The connection of one API client held by the API manager: b is the client, and a() connects it
 * again once its connection was dropped. k(result) takes a failed binding: the result is kept in c
 * and the client disconnected.
 */
public final class d0_2 {
    /** A client that the manager connects and disconnects. */
    public interface Client {
        void connect();

        void disconnect(String reason);
    }

    public final Client b;

    public d0_2(Client client) {
        b = client;
    }

    public void a() {
        b.connect();
    }

    public ConnectParam c;

    public void k(ConnectParam result) {
        this.c = result;
        b.disconnect("connection failed: " + result);
    }
}
