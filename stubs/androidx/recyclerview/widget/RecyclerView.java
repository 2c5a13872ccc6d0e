package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

import recycler.BaseItemAnimator;

/*
 * Stand-in for androidx RecyclerView (served only as an AAR): a scrolling list view with its item animator.
 */
public class RecyclerView extends ViewGroup {
    public BaseItemAnimator mItemAnimator;

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
