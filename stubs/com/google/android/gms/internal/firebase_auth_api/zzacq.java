package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.executor.FirebaseAppInstance;
import auth.PluginException;
import multifactor.PhoneMultiFactorAssertion;
import multifactor.SignInCallback;
import multifactor.TotpMultiFactorAssertion;
import phoneauth.AuthUser;

/*
 * Stand-in for Firebase Auth's backend API. The sign-in service is not rebuilt: it signs nobody
 * in, and every multi-factor sign-in fails.
 */
public final class zzacq {
    private static Task failed() {
        return Tasks.forException(new PluginException("ERROR_SIGN_IN_UNAVAILABLE", "The sign-in service is not available"));
    }

    public Task zza(FirebaseAppInstance app, AuthUser user, PhoneMultiFactorAssertion assertion, String sessionId, SignInCallback callback) {
        return failed();
    }

    public Task zza(FirebaseAppInstance app, AuthUser user, TotpMultiFactorAssertion assertion, String sessionId, String tenantId, SignInCallback callback) {
        return failed();
    }
}
