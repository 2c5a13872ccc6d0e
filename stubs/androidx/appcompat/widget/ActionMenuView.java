package androidx.appcompat.widget;

import android.content.Context;
import android.view.ViewGroup;

import bridge.PluginCallbacks;
import widget.OverflowPresenter;

/*
 * Stand-in for appcompat's ActionMenuView (served only as an AAR): a toolbar's menu, with the
 * presenter of its overflow.
 */
public class ActionMenuView extends ViewGroup {
    public OverflowPresenter mPresenter;
    /** The callback of its menu builder, whose owner is the toolbar. */
    public PluginCallbacks y;

    public ActionMenuView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
