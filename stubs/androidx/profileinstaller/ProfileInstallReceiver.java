package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for androidx ProfileInstallReceiver (served only as an AAR): receives requests to
 * install the app's baseline profile. No profile ships with this build, so each request is
 * answered with result code 1 (no profile to install).
 */
public class ProfileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isOrderedBroadcast()) {
            setResultCode(1);
        }
    }
}
