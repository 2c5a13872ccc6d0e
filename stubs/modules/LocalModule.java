package modules;

import android.content.Context;

/*
 * Stand-in for Google Play services' dynamic-module lookup: the version of the services module
 * bundled in this app. Play services is not rebuilt and no module is bundled, so it is 0.
 */
public final class LocalModule {
    private LocalModule() {
    }

    public static int getVersion(Context context) {
        return 0;
    }
}
