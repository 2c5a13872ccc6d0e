package app.compat;

import android.view.View;

/**
 * Bounds of a list's children along its layout axis: the parent's end (h) and start (u), a child
 * at an index (r) and a child's start (k) and end (v).
 */
public interface o0_2 {
    int h();

    int k(View child);

    View r(int index);

    int u();

    int v(View child);
}
