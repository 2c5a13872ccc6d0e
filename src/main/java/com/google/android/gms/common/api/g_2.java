package com.google.android.gms.common.api;

/**
 * A connected client of one Play services API; disconnect ends its connection, giving the reason.
 */
public interface g_2 {
    void disconnect(String reason);
}
