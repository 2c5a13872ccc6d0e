package app.bridge;

import android.os.ext.SdkExtensions;

/**
 * Reads the version of an SDK extension.
 */
public final class VersionQuery {
    private VersionQuery() {
    }

    public static int query(int extension) {
        return SdkExtensions.getExtensionVersion(extension);
    }
}
