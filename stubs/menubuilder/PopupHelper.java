package menubuilder;

/*
 * Stand-in for appcompat's MenuPopupHelper (served only as an AAR): a menu popup that is showing
 * once shown, until dismissed.
 */
public class PopupHelper {
    public boolean showing;

    public boolean isShowing() {
        return showing;
    }
}
