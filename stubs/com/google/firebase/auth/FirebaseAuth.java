package com.google.firebase.auth;

import com.google.android.gms.internal.firebase_auth_api.zzacq;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

import app.executor.FirebaseAppInstance;
import auth.PluginException;
import phoneauth.AuthUser;

/*
 * Stand-in for Firebase Auth's FirebaseAuth: one per Firebase app, with its backend API (e), its
 * app (a_3), its tenant (k) and its signed-in user (f). Sign-in is not rebuilt: nobody is signed
 * in, and a token is given to no one.
 */
public final class FirebaseAuth {
    private static final HashMap<String, FirebaseAuth> INSTANCES = new HashMap<>();

    public final FirebaseAppInstance a_3;
    public final zzacq e = new zzacq();
    public String k;
    public AuthUser f;

    private FirebaseAuth(FirebaseAppInstance app) {
        this.a_3 = app;
    }

    public static FirebaseAuth getInstance(FirebaseAppInstance app) {
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.name);
            if (auth == null) {
                auth = new FirebaseAuth(app);
                INSTANCES.put(app.name, auth);
            }
            return auth;
        }
    }

    /** Sets the tenant (k) of later sign-ins. */
    public void f(String tenantId) {
        this.k = tenantId;
    }

    /** The user's ID token; refused, since no user is signed in through this stand-in. */
    public Task i(AuthUser user, boolean forceRefresh) {
        if (user == null || user != this.f) {
            return Tasks.forException(new PluginException("ERROR_NO_SIGNED_IN_USER", "No user is signed in"));
        }
        return Tasks.forException(new PluginException("ERROR_SIGN_IN_UNAVAILABLE", "The sign-in service is not available"));
    }
}
