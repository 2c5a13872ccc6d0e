package recycler;

import android.animation.ValueAnimator;

/*
 * Stand-in for RecyclerView's fast-scroller fade (served only as an AAR): the animator that fades
 * the scrollbar out and its state (0 hidden, 1 visible, 2 fade requested, 3 fading out).
 */
public class ScrollbarFader {
    public final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    public int animationState;
}
