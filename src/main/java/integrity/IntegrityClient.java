package integrity;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;

/**
 * The client of the device attestation API.
 */
public final class IntegrityClient extends GoogleApi {
    public IntegrityClient(Context context) {
        super(context);
    }
}
