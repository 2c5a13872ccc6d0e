package g1;

import android.view.View;
import android.view.ViewGroup;

/**
 * The layout of a list (a): its width (f), height (g) and padding, and its children by index.
 */
public class t_2 {
    public final ViewGroup a;
    public int f;
    public int g;

    public t_2(ViewGroup a) {
        this.a = a;
    }

    public View o(int index) {
        return a.getChildAt(index);
    }

    public int s() {
        return a.getPaddingLeft();
    }

    public int t() {
        return a.getPaddingRight();
    }

    public int r() {
        return a.getPaddingBottom();
    }

    public int u() {
        return a.getPaddingTop();
    }
}
