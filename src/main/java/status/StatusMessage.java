package status;

import android.app.PendingIntent;

/**
 * Result status of an API call: its code (0 success, 4 sign-in required, ...), a message and the
 * intent that resolves it, if any.
 */
public final class StatusMessage {
    public final int code;
    public final String message;
    public final PendingIntent resolution;

    public StatusMessage(int code, String message, PendingIntent resolution) {
        this.code = code;
        this.message = message;
        this.resolution = resolution;
    }
}
