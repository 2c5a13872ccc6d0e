package menu;

import android.view.View;

import menubuilder.PopupHelper;
import widget.OverflowPresenter;

/*
 * Stand-in for appcompat's ActionMenuPresenter (served only as an AAR) as its open-overflow
 * runnable (app.text.TaskWorker kind 16) reads it: its menu, menu view, the overflow popup shown
 * and the runnable posted to open it.
 */
public class OverflowMenuPresenter extends OverflowPresenter {
    public MenuModel menu;
    public View menuView;
    public PopupHelper overflowPopup;
    public Runnable postedOpenRunnable;
}
