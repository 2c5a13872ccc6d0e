/*
 * API client subclass that adds checkAvailability, which stores its result in a static field
 * shared by every instance in the process. After the first call resolves a state other than 1,
 * later calls return the stored value without querying availability again.
 */
package app.playservices;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.k_2;
import com.google.android.gms.common.api.l_2;

import availability.AvailabilityProvider;
import availability.ServicesAvailability;
import modules.LocalModule;

public final class PlayServicesClient extends l_2 {
    public static int availabilityState = 1;

    /** Resolves the availability state once and caches it; 1 means not yet resolved. */
    public final synchronized int checkAvailability() {
        int state = availabilityState;
        if (state == 1) {
            Context applicationContext = getApplicationContext();
            ServicesAvailability availability = AvailabilityProvider.instance;
            // A status of 0 maps to state 4. For a nonzero status, state 3 needs both no
            // resolution and a nonzero LocalModule version; for example, a nonzero status that
            // does have a resolution gives state 2.
            int status = availability.getStatus(applicationContext, 12451000);
            if (status == 0) {
                state = 4;
                availabilityState = 4;
            } else if (availability.getResolution(applicationContext, null, status) == null && LocalModule.getVersion(applicationContext) != 0) {
                state = 3;
                availabilityState = 3;
            } else {
                state = 2;
                availabilityState = 2;
            }
        }
        return state;
    }

    public PlayServicesClient(Context context, Activity activity, i api, com.google.android.gms.common.api.e_2 options, k_2 settings) {
        super(context, activity, api, options, settings);
    }
}
