package menu;

/*
 * Stand-in for appcompat's cascading menu popup (served only as an AAR): while
 * shouldCloseImmediately is set, a closing menu closes without its exit animation.
 */
public class CascadingPopup {
    public boolean shouldCloseImmediately;
}
