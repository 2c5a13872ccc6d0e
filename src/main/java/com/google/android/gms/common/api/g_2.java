package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.d0_2;

/**
 * A client of one Play services API, as the API manager connects and disconnects it.
 */
public interface g_2 extends d0_2.Client {
}
