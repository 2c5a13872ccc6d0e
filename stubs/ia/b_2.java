package ia;

import android.view.PointerIcon;

/*
 * Stand-in for the UI engine's mouse-cursor view delegate (the engine is not rebuilt): the view
 * that shows the pointer icon.
 */
public interface b_2 {
    void setPointerIcon(PointerIcon icon);
}
