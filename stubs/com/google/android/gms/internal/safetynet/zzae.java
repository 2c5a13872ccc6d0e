package com.google.android.gms.internal.safetynet;

import com.google.android.gms.common.api.PendingResult;

/*
 * Stand-in for the SafetyNet attestation service of Google Play services. The service is not
 * rebuilt: it attests no device, and every call ends with status 17 (API unavailable).
 */
public final class zzae {
    private zzae() {
    }

    public static PendingResult zza(Object client, byte[] nonce, String apiKey) {
        PendingResult pending = new PendingResult();
        pending.setResult(17, null);
        return pending;
    }
}
