package menu;

/*
 * Stand-in for appcompat's menu item (MenuItemImpl, served only as an AAR): its action, its
 * submenu if any, and whether it is enabled.
 */
public class MenuEntry {
    public boolean enabled = true;
    public Runnable action;
    public MenuModel subMenu;

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean hasSubMenu() {
        return this.subMenu != null;
    }
}
