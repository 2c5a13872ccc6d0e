package integrity;

import com.google.android.gms.common.api.s_2;

/**
 * The response of an attestation call; a holds its JwsResult.
 */
public final class AttestResponse extends s_2 {
}
