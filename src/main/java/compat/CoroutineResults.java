package compat;

import android.content.Context;
import android.os.Process;

/**
 * Runtime permission check of the calling process.
 */
public final class CoroutineResults {
    private CoroutineResults() {
    }

    /**
     * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
