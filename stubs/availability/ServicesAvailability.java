package availability;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/*
 * Stand-in for Google Play services' availability check. Play services is not rebuilt: this looks
 * at the services package installed on the device. Status 0 means available, 1 missing, 2 too old,
 * 3 disabled.
 */
public class ServicesAvailability {
    static final String PACKAGE = "com.google.android.gms";

    public int getStatus(Context context, int minVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        ApplicationInfo app = info.applicationInfo;
        if (app != null && !app.enabled) {
            return 3;
        }
        return info.getLongVersionCode() < minVersion ? 2 : 0;
    }

    /** The intent that lets the user fix the status, or null when none resolves on the device. */
    public Intent getResolution(Context context, String trackingSource, int status) {
        Intent intent;
        if (status == 1 || status == 2) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        } else if (status == 3) {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + PACKAGE));
        } else {
            return null;
        }
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
