package androidx.appcompat.widget;

import android.content.Context;
import android.view.ViewGroup;

import menuhost.MenuHostHelper;

/*
 * Stand-in for appcompat's Toolbar (served only as an AAR): an app bar with its menu view.
 */
public class Toolbar extends ViewGroup {
    public ActionMenuView mMenuView;
    /** The host helper of the toolbar's menu providers; invalidating it asks for a new layout. */
    public final MenuHostHelper L = new MenuHostHelper(this::requestLayout);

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
