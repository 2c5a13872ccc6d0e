package app.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the firebase_core plugin's host side (the plugin is not bundled here): the
 * application context the Firebase apps are initialized with, and, per app name, the appSetting
 * value its options carried at initialization.
 */
public final class FirebaseAppRegistry {
    public static final Map<String, String> FIREBASE_LOGGER = new HashMap<>();

    public final Context context;

    public FirebaseAppRegistry(Context context) {
        this.context = context;
    }
}
