package com.google.android.gms.common.internal;

import connection.ConnectParam;

/**
 * Told the result of binding a client to its service.
 */
public interface d_2 {
    void a(ConnectParam result);
}
