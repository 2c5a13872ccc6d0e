package context;

import android.content.Context;

/**
 * Holds the application context a connector was opened with; the controls build their MMI
 * requests with it.
 */
public class BaseContextHolder {
    public final Context context;

    public BaseContextHolder(Context context) {
        this.context = context;
    }
}
