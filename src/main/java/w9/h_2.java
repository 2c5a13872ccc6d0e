/*
 * Maps a cursor-kind string from the engine to an Android system pointer icon and sets it on the
 * view held in b; y is the only behaviour and needs b to be a View.
 */
package w9;

import android.view.PointerIcon;
import android.view.View;

/**
 * Holds an engine channel's handler (b). For the mouse cursor channel it is the view whose
 * pointer icon y sets.
 */
public final class h_2 {
    /**
     * Must be a View whenever y is called, because y casts it without a check.
     */
    public final Object b;

    public h_2(Object b) {
        this.b = b;
    }

    public void y(String kind) {
        View view = (View) b;
        int type;
        // A null kind is switched as the empty string, so it cannot throw and falls through to the
        // arrow.
        switch (kind == null ? "" : kind) {
            case "click":
                type = PointerIcon.TYPE_HAND;
                break;
            case "text":
                type = PointerIcon.TYPE_TEXT;
                break;
            case "forbidden":
                type = PointerIcon.TYPE_NO_DROP;
                break;
            case "grab":
                type = PointerIcon.TYPE_GRAB;
                break;
            case "grabbing":
                type = PointerIcon.TYPE_GRABBING;
                break;
            case "none":
                type = PointerIcon.TYPE_NULL;
                break;
            // Any kind not listed here, null included, shows the arrow.
            default:
                type = PointerIcon.TYPE_ARROW;
                break;
        }
        // The icon is resolved through the view's own context.
        view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), type));
    }
}
