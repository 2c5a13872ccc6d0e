package dispatch;

import app.bluetooth.callback.ProfileCallback;

/** 配置文件回调（{@link ProfileCallback}）的可派发事件。 */
public interface ProfileEvent {
    /**
     * Implementations pass their captured arguments to the matching method of the given callback.
     */
    void dispatchTo(ProfileCallback callback);
}
