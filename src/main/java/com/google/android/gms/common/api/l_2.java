package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

/**
 * Base of a client of one Play services API: the application context, the API, its options and
 * the client's settings.
 */
public class l_2 {
    public final Context a;
    public final Activity b;
    public final i c;
    public final e_2 d;
    public final k_2 e;

    public l_2(Context context, Activity activity, i api, e_2 options, k_2 settings) {
        this.a = context.getApplicationContext();
        this.b = activity;
        this.c = api;
        this.d = options;
        this.e = settings;
    }

    public final Context getApplicationContext() {
        return this.a;
    }
}
