package autoscroll;

import widget.PopupListView;

/*
 * Stand-in for the auto-scroll helper of a drop-down list (served only as an AAR): scrolls
 * listTarget each animation frame while animating (SwitchRunnable kind 18).
 */
public class FlingRunnable {
    public final PopupListView target;
    public final PopupListView listTarget;
    public final FlingScroller scroller = new FlingScroller();
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public FlingRunnable(PopupListView target) {
        this.target = target;
        this.listTarget = target;
    }

    /** Whether the list can still move in the scroll direction. */
    public boolean shouldAnimate() {
        int direction = (int) Math.signum(scroller.targetVelocity);
        return direction != 0 && listTarget.canScrollList(direction);
    }
}
