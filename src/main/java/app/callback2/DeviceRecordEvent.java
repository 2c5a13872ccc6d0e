package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import setting.SettingInfo;

/**
 * dispatch sends kind 0 to onEventB and anything else to onSettingInfo. invoke sends 2 to
 * onEventA and anything else to onEventB. QueuedBtCallback builds these with 0 and 1.
 */
public final class DeviceRecordEvent implements BtEventDispatcher, Invocation {
    // Selects which setting callback receives the event.
    public final int kind;
    public final BluetoothDevice device;
    public final SettingInfo setting;

    public DeviceRecordEvent(BluetoothDevice dev, SettingInfo settingInfo, int kind) {
        this.kind = kind;
        this.device = dev;
        this.setting = settingInfo;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        switch (this.kind) {
            case 0:
                callback.onEventB(this.device, this.setting);
                break;
            default:
                callback.onSettingInfo(this.device, this.setting);
                break;
        }
    }

    @Override
    public void invoke(Object obj) {
        switch (this.kind) {
            case 2:
                SettingInfo input = this.setting;
                ((DeviceCallback) obj).onEventA(this.device, input);
                break;
            default:
                SettingInfo input2 = this.setting;
                ((DeviceCallback) obj).onEventB(this.device, input2);
                break;
        }
    }
}
