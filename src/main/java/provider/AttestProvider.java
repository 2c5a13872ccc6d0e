package provider;

import com.google.android.gms.tasks.Task;

/**
 * Proves that the app runs on a genuine device, by a task that yields an app token.
 */
public interface AttestProvider {
    Task attest();
}
