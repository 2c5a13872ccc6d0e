package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/*
 * Stand-in for appcompat's cascading menu popup (served only as an AAR): the menus it shows (m_3,
 * MenuInfo entries, outermost first) and the handler (f) its delayed submenu openings run on.
 * While shouldCloseImmediately is set, a closing menu closes without its exit animation.
 */
public class CascadingPopup {
    public boolean shouldCloseImmediately;
    public final Handler f = new Handler(Looper.getMainLooper());
    public final ArrayList<MenuInfo> m_3 = new ArrayList<>();
}
