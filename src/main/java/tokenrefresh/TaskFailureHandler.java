package tokenrefresh;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Told when a token refresh (worker, app.text.TaskWorker kind 21) failed: the failure is logged and the
 * refresh ends; the next one comes with the next request for the token.
 */
public final class TaskFailureHandler implements OnFailureListener {
    public final Runnable worker;

    public TaskFailureHandler(Runnable worker) {
        this.worker = worker;
    }

    @Override
    public void onFailure(Exception e) {
        TokenRefresher.logger.log("Failed to refresh token: " + e.getMessage());
    }
}
