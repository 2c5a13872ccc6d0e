/*
 * Delivers a device and a LinkInfo to onStateTag, through dispatch on a BtCallbackAdapter or
 * through invoke on an argument cast to DeviceCallback. QueuedBtCallback.onStateTag builds one for
 * each call it receives.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import link.LinkInfo;

public final class LinkEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final LinkInfo link;

    public LinkEvent(BluetoothDevice dev, LinkInfo linkInfo) {
        this.device = dev;
        this.link = linkInfo;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onStateTag(this.device, this.link);
    }

    @Override
    public void invoke(Object callback) {
        LinkInfo linkInfo = this.link;
        ((DeviceCallback) callback).onStateTag(this.device, linkInfo);
    }
}
