/*
 * Contract for an event that replays itself onto a ConnectCallback.
 */
package dispatch;

import app.bluetooth.callback.ConnectCallback;

/**
 * 连接回调（{@link ConnectCallback}）的可派发事件。
 */
public interface ProfileAction {

    void dispatchTo(ConnectCallback callback);
}
