package app.bluetooth.control;

/**
 * One event for a control's listeners: it calls the listener's method that fits it.
 */
public interface ListenerNotification {
    void notifyListener(Object listener);
}
