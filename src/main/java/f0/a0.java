package f0;

import android.view.View;
import android.view.WindowInsets;

/**
 * View helpers.
 */
public final class a0 {
    private a0() {
    }

    // The root window insets of a view, or null while it is not attached.
    public static c1_2 a(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null ? new c1_2(insets) : null;
    }
}
