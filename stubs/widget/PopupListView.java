package widget;

import android.content.Context;
import android.widget.ListView;

/*
 * Stand-in for appcompat's drop-down list view (served only as an AAR): a ListView whose hover
 * refresh is posted as hoverRunnable and whose drawable state SwitchRunnable kind 21 refreshes.
 */
public class PopupListView extends ListView {
    public Runnable hoverRunnable;

    public PopupListView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
