package widget;

/*
 * Stand-in for appcompat's action-menu presenter (served only as an AAR): shows the overflow menu
 * when it has items to show.
 */
public class OverflowPresenter {
    public boolean hasOverflowItems;
    public boolean overflowShowing;

    public boolean showOverflowMenu() {
        if (!hasOverflowItems || overflowShowing) {
            return false;
        }
        overflowShowing = true;
        return true;
    }
}
