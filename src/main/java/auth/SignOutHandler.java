package auth;

import com.google.android.gms.common.api.internal.d0_2;

/**
 * Signs an API client out: run, it disconnects client's connection (SwitchRunnable kind 5).
 */
public final class SignOutHandler {
    public final d0_2 client;

    public SignOutHandler(d0_2 client) {
        this.client = client;
    }
}
