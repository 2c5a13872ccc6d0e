package app.compat;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * Layout params of a list child, with the decoration insets (a) around it.
 */
public class u_2 extends ViewGroup.MarginLayoutParams {
    public final Rect a = new Rect();

    public u_2(int width, int height) {
        super(width, height);
    }
}
