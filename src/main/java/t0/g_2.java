package t0;

import android.widget.TextView;

/**
 * Wraps the text view whose text it works on.
 */
public final class g_2 {
    public final TextView a;

    public g_2(TextView a) {
        this.a = a;
    }
}
