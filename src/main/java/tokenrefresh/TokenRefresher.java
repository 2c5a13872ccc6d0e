package tokenrefresh;

import android.util.Log;

/**
 * Refreshes the signed-in user's ID token of an app ahead of its expiry (app.text.TaskWorker kind
 * 21 does one refresh); logger writes its progress.
 */
public final class TokenRefresher {
    /** Writes the refresher's log lines under one tag. */
    public static final class Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void log(String message) {
            Log.v(tag, message);
        }
    }

    public static final Logger logger = new Logger("TokenRefresher");
}
