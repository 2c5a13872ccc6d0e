/*
 * Carries a device and a CodecInfo to onCodec. dispatch calls it on a BtCallbackAdapter, and
 * invoke calls it on an argument cast to DeviceCallback. QueuedBtCallback.onCodec builds one for
 * each call it receives.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import codec.CodecInfo;

public final class DeviceFlagEvent implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final CodecInfo flag;

    public DeviceFlagEvent(BluetoothDevice dev, CodecInfo flag) {
        this.device = dev;
        this.flag = flag;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onCodec(this.device, this.flag);
    }

    @Override
    public void invoke(Object callback) {
        CodecInfo codecInfo = this.flag;
        ((DeviceCallback) callback).onCodec(this.device, codecInfo);
    }
}
