package app.bluetooth.control;

/**
 * One event that BaseControl.dispatch hands to each registered listener in turn.
 */
public interface ListenerNotification {
    void notifyListener(Object listener);
}
