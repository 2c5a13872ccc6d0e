package app.executor;

import android.content.Context;

import java.util.HashMap;

/*
 * Stand-in for Firebase's FirebaseApp: the named Firebase apps of this process, each with its
 * context and options.
 */
public final class FirebaseAppInstance {
    private static final HashMap<String, FirebaseAppInstance> INSTANCES = new HashMap<>();

    public final Context context;
    public final String name;
    public final FirebaseAppOptions options;

    private FirebaseAppInstance(Context context, String name, FirebaseAppOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    public static FirebaseAppInstance initialize(Context context, FirebaseAppOptions options, String name) {
        synchronized (INSTANCES) {
            // The name is used as given; FirebaseApp.initializeApp trims it first, so names that
            // differ only in outer spaces clash there but not here.
            if (INSTANCES.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FirebaseAppInstance app = new FirebaseAppInstance(appContext, name, options);
            INSTANCES.put(name, app);
            return app;
        }
    }

    public static FirebaseAppInstance getInstance(String name) {
        synchronized (INSTANCES) {
            FirebaseAppInstance app = INSTANCES.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public static FirebaseAppInstance forName(String name) {
        return getInstance(name);
    }

    /** Throws unless this app is still the one registered under its name. */
    public void ensureValid() {
        synchronized (INSTANCES) {
            if (INSTANCES.get(name) != this) {
                throw new IllegalStateException("FirebaseApp was deleted");
            }
        }
    }
}
