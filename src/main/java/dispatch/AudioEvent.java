/*
 * Contract for an event object that delivers itself to an AudioCallback.
 */
package dispatch;

import app.bluetooth.callback.AudioCallback;

/**
 * 音频回调（{@link AudioCallback}）的可派发事件。
 */
public interface AudioEvent {

    void dispatchTo(AudioCallback callback);
}
