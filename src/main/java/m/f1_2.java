package m;

import android.view.MenuItem;

/**
 * Told when the pointer enters (l) or leaves (n) an item of a menu.
 */
public interface f1_2 {
    void l(menu.MenuModel menu, menu.MenuEntry item);

    void n(menu.MenuModel menu, MenuItem item);
}
