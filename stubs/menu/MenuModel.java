package menu;

import command.CommandSender;

/*
 * Stand-in for appcompat's menu model (MenuBuilder, served only as an AAR): a menu that is open
 * until closed, whose items are performed through it. Flag 4 keeps the menu open after an item.
 */
public class MenuModel {
    public boolean open = true;
    /** The menu's callback; its target is the menu view. */
    public CommandSender callback;

    public void close(boolean allMenusAreClosing) {
        this.open = false;
    }

    public boolean performItemAction(MenuEntry item, Object presenter, int flags) {
        if (item == null || !item.isEnabled()) {
            return false;
        }
        if (item.action != null) {
            item.action.run();
        }
        if (item.hasSubMenu()) {
            item.subMenu.open = true;
        } else if ((flags & 4) == 0) {
            close(true);
        }
        return true;
    }
}
