package app.compat;

import android.content.Context;
import android.os.Process;

/**
 * Permission checks that work on every API level: whether this process holds a permission.
 */
public final class PermissionCompat {
    private PermissionCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
