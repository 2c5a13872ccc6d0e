/*
 * Carries a device and its NoticeInfo and passes both unchanged to onNotice, through dispatch on a
 * BtCallbackAdapter or invoke on a DeviceCallback.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import app.notice.NoticeInfo;

public final class DeviceNoticeCommand implements BtEventDispatcher, Invocation {
    public final BluetoothDevice device;
    public final NoticeInfo notice;

    public DeviceNoticeCommand(BluetoothDevice device, NoticeInfo notice) {
        this.device = device;
        this.notice = notice;
    }

    @Override
    public void dispatch(BtCallbackAdapter adapter) {
        adapter.onNotice(this.device, this.notice);
    }

    /**
     * The callback must be a DeviceCallback or the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object callback) {
        ((DeviceCallback) callback).onNotice(this.device, this.notice);
    }
}
