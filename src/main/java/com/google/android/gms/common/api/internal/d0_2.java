package com.google.android.gms.common.api.internal;

/**
 * The connection of one API client held by the API manager: b is the client, and a() connects it
 * again once its connection was dropped.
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
}
