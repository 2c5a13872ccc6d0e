package menu;

import android.view.View;

import menubuilder.PopupHelper;

/*
 * Stand-in for appcompat's overflow popup of an action-menu presenter (served only as an AAR): it
 * shows at its anchor view.
 */
public class OverflowMenuPopup extends PopupHelper {
    public View anchorView;

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        if (anchorView != null) {
            showing = true;
        }
    }
}
