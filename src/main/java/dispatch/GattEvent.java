/*
 * Contract for an event that replays itself onto a GattCallback.
 */
package dispatch;

import app.bluetooth.callback.GattCallback;

/**
 * GATT 回调（{@link GattCallback}）的可派发事件。
 */
public interface GattEvent {

    void dispatchTo(GattCallback callback);
}
