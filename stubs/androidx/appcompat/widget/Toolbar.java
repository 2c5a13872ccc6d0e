package androidx.appcompat.widget;

import android.content.Context;
import android.view.ViewGroup;

/*
 * Stand-in for appcompat's Toolbar (served only as an AAR): an app bar with its menu view.
 */
public class Toolbar extends ViewGroup {
    public ActionMenuView mMenuView;

    public Toolbar(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
