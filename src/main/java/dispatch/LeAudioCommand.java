package dispatch;

import app.bluetooth.callback.LeAudioCallback;

/**
 * LE Audio 回调（{@link LeAudioCallback}）的可派发事件。
 */
public interface LeAudioCommand {

    /**
     * Implementations pass the captured LE Audio callback arguments to the given callback.
     */
    void dispatchTo(LeAudioCallback callback);
}
