/*
 * Single-method contract by which a queued event delivers itself to a BtCallbackAdapter.
 */
package app.callback2;

public interface BtEventDispatcher {
    void dispatch(BtCallbackAdapter callback);
}
