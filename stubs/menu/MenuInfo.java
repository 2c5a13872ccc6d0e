package menu;

/*
 * Stand-in for appcompat's cascading-menu entry (served only as an AAR): one menu (b) shown by a
 * cascading popup.
 */
public class MenuInfo {
    public MenuModel b;
}
