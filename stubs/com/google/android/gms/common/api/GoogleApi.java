package com.google.android.gms.common.api;

import android.content.Context;

/*
 * Stand-in for Google Play services' GoogleApi: a client of one Play services API, usable where a
 * connected API client is expected.
 */
public class GoogleApi extends l_2 {
    public GoogleApi(Context context) {
        super(context, null, null, null, null);
    }

    public Object asGoogleApiClient() {
        return this;
    }
}
