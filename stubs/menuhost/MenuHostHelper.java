package menuhost;

import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for androidx's MenuHostHelper (served only as an AAR): a menu host's providers, and
 * the callback that invalidates the host's menu.
 */
public class MenuHostHelper {
    public final CopyOnWriteArrayList<Ab1568RelayFotaControl> providers = new CopyOnWriteArrayList<>();
    public final Runnable onInvalidateMenu;

    public MenuHostHelper(Runnable onInvalidateMenu) {
        this.onInvalidateMenu = onInvalidateMenu;
    }

    public void refresh() {
        if (onInvalidateMenu != null) {
            onInvalidateMenu.run();
        }
    }
}
