/*
 * When the class loads, it queries VersionQuery with several levels, but only on API 30 or newer.
 * SDK_FLAGS is always 0.
 */
package app.bridge;

import android.os.Build;

public abstract class SdkFeatures {
    public static final int SDK_FLAGS;

    static {
        SDK_FLAGS = 0;
        int v = Build.VERSION.SDK_INT;
        if (v >= 30) VersionQuery.query(30);
        if (v >= 30) VersionQuery.query(31);
        if (v >= 30) VersionQuery.query(33);
        if (v >= 30) VersionQuery.query(1000000);
    }
}
