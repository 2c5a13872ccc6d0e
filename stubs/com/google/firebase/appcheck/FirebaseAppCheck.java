package com.google.firebase.appcheck;

import app.executor.FirebaseAppInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Stand-in for Firebase App Check (an attestation service, not rebuilt): one per Firebase app,
 * holding the listeners of new tokens. It attests nothing, so no token is ever handed out.
 */
public final class FirebaseAppCheck {
    /** Told of each new App Check token. */
    public interface AppCheckListener {
        void onAppCheckTokenChanged(String token);
    }

    private static final HashMap<String, FirebaseAppCheck> INSTANCES = new HashMap<>();

    public final FirebaseAppInstance app;
    public final List<AppCheckListener> listeners = new ArrayList<>();

    private FirebaseAppCheck(FirebaseAppInstance app) {
        this.app = app;
    }

    public static FirebaseAppCheck getInstance(FirebaseAppInstance app) {
        synchronized (INSTANCES) {
            FirebaseAppCheck appCheck = INSTANCES.get(app.name);
            if (appCheck == null) {
                appCheck = new FirebaseAppCheck(app);
                INSTANCES.put(app.name, appCheck);
            }
            return appCheck;
        }
    }

    public synchronized void addAppCheckListener(AppCheckListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeAppCheckListener(AppCheckListener listener) {
        listeners.remove(listener);
    }
}
