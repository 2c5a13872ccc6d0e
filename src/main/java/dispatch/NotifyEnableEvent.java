/*
 * Records a notification being enabled or disabled on one characteristic. It forwards the device,
 * service, characteristic and flag unchanged to a GattCallback, or through invoke to a
 * BluetoothEventListener.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.dispatch.Invocation;

public final class NotifyEnableEvent implements GattEvent, Invocation {

    public final BluetoothDevice device;
    public final UUID service;
    public final UUID charac;
    /**
     * True when notification was turned on, as passed from
     * GattCallbackDispatcher.onNotificationEnabled.
     */
    public final boolean enabled;

    public NotifyEnableEvent(BluetoothDevice device, UUID service, UUID charac, boolean enabled) {
        this.device = device;
        this.service = service;
        this.charac = charac;
        this.enabled = enabled;
    }

    @Override
    public void dispatchTo(GattCallback callback) {
        callback.onNotificationEnabled(device, service, charac, enabled);
    }

    @Override
    public void invoke(Object target) {
        ((BluetoothEventListener) target).onNotificationEnabled(device, service, charac, enabled);
    }
}
