package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.dispatch.Invocation;
import com.google.android.gms.common.api.internal.v_2;

/**
 * dispatch sends kind 0 to onDeviceInfo and anything else to onDeviceInfoUpdate. invoke sends 2 to
 * onDeviceInfoUpdate and anything else to onDeviceInfo.
 */
public final class ServiceEvent implements BtEventDispatcher, Invocation {
    // Selects which device info callback receives the event.
    public final int kind;
    public final BluetoothDevice device;
    public final v_2 feature;

    public ServiceEvent(BluetoothDevice dev, v_2 feature, int kind) {
        this.kind = kind;
        this.device = dev;
        this.feature = feature;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        switch (this.kind) {
            case 0:
                callback.onDeviceInfo(this.device, this.feature);
                break;
            default:
                callback.onDeviceInfoUpdate(this.device, this.feature);
                break;
        }
    }

    @Override
    public void invoke(Object obj) {
        switch (this.kind) {
            case 2:
                v_2 input2 = this.feature;
                ((DeviceCallback) obj).onDeviceInfoUpdate(this.device, input2);
                break;
            default:
                v_2 input = this.feature;
                ((DeviceCallback) obj).onDeviceInfo(this.device, input);
                break;
        }
    }
}
