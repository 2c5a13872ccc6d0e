package androidx.appcompat.widget;

import android.content.Context;
import android.view.ViewGroup;

import widget.OverflowPresenter;

/*
 * Stand-in for appcompat's ActionMenuView (served only as an AAR): a toolbar's menu, with the
 * presenter of its overflow.
 */
public class ActionMenuView extends ViewGroup {
    public OverflowPresenter mPresenter;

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
