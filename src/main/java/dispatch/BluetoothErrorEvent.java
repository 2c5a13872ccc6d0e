/*
 * Carries one BluetoothError to three kinds of receiver. dispatchTo and dispatch always forward it
 * to onError of a ConnectCallback or a BtCallbackAdapter, while invoke picks the listener type
 * from kind.
 */
package dispatch;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.ConnectCallback;
import app.bluetooth.callback.ConnectEventListener;
import app.bluetooth.dispatch.Invocation;
import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import voice.BluetoothError;

/**
 * 携带 {@link BluetoothError} 的事件；kind 决定 {@link #invoke} 的目标监听器类型。
 */
public final class BluetoothErrorEvent implements ProfileAction, BtEventDispatcher, Invocation {
    public final BluetoothError data;
    public final int kind;

    public BluetoothErrorEvent(BluetoothError data, int kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void dispatchTo(ConnectCallback callback) {
        callback.onError(data);
    }

    @Override
    public void dispatch(BtCallbackAdapter target) {
        target.onError(data);
    }

    @Override
    public void invoke(Object target) {
        // A kind of 2 treats the target as a BluetoothEventListener. Every other value, including
        // the 0 that ProfileDispatcher passes, treats it as a ConnectEventListener. A target of
        // the wrong type throws ClassCastException.
        switch (kind) {
            case 2:
                ((BluetoothEventListener) target).onError(data);
                break;
            default:
                ((ConnectEventListener) target).onError(data);
                break;
        }
    }
}
