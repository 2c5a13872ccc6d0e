/*
 * Immutable event carrying two booleans, enabled and notify, plus a kind, delivered to connect,
 * audio, adapter, listener and control callbacks. ConnectCallback and AudioCallback ignore kind
 * and always get onFlagsChanged. The other paths choose between changed and reported by kind, and
 * each path numbers the two differently, so a kind only makes sense together with the path that
 * will deliver it.
 */
package app.bluetooth.control;

import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import app.bluetooth.dispatch.Invocation;
import callbacks.ControlCallback;
import dispatch.AudioEvent;
import dispatch.ProfileAction;
import listeners.ConnectionListener;
import app.bluetooth.callback.ConnectCallback;
import app.bluetooth.callback.AudioCallback;
import listeners.SessionListener;

public final class FlagEvent implements ListenerNotification, AudioEvent, ProfileAction, BtEventDispatcher, Invocation {
    public final int kind;
    public final boolean enabled;
    public final boolean notify;

    public FlagEvent(int kind, boolean isEnabled, boolean shouldNotify) {
        this.kind = kind;
        this.enabled = isEnabled;
        this.notify = shouldNotify;
    }

    @Override
    public void dispatchTo(ConnectCallback callback) {
        callback.onFlagsChanged(this.enabled, this.notify);
    }

    @Override
    public void dispatchTo(AudioCallback callback) {
        callback.onFlagsChanged(this.enabled, this.notify);
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        // Kind 4 means changed and any other kind reported, so the 0 and 1 that LorvevelControl
        // creates both arrive here as reported.
        switch (this.kind) {
            case 4:
                callback.onFlagsChanged(this.enabled, this.notify);
                return;
            default:
                callback.onFlagsReported(this.enabled, this.notify);
                return;
        }
    }

    @Override
    public void invoke(Object listener) {
        // Kinds 6 and 7 go to a ConnectionListener as changed and reported. Kind 8 goes to a
        // SessionListener as reported, and any other kind to a SessionListener as changed. A
        // listener of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 6:
                ((ConnectionListener) listener).onFlagsChanged(this.enabled, this.notify);
                return;
            case 7:
                ((ConnectionListener) listener).onFlagsReported(this.enabled, this.notify);
                return;
            case 8:
                ((SessionListener) listener).onFlagsReported(this.enabled, this.notify);
                return;
            default:
                ((SessionListener) listener).onFlagsChanged(this.enabled, this.notify);
                return;
        }
    }

    @Override
    public void notifyListener(Object listener) {
        // LorvevelControl passes 0 for changed and 1 for reported; any nonzero kind reports.
        switch (this.kind) {
            case 0:
                ((ControlCallback) listener).onFlagsChanged(this.enabled, this.notify);
                return;
            default:
                ((ControlCallback) listener).onFlagsReported(this.enabled, this.notify);
                return;
        }
    }
}
