package integrity;

import com.google.android.gms.common.api.t_2;

/**
 * An attestation's result: the signed statement about the device.
 */
public interface JwsResult extends t_2 {
    String getJwsResult();
}
