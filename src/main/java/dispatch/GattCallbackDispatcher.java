/*
 * Extends GattCallback so that each GATT notification it receives is wrapped in an event object
 * and sent through post. This covers MTU, connection state, reads, writes, bond state,
 * notification toggles and device ready. post hands the dispatcher and the event to a TaskWorker
 * with code 8. The worker runs inline when the caller is on the main thread and is queued on the
 * main-looper Handler otherwise.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

import app.bluetooth.callback.GattCallback;
import app.bluetooth.control.DeviceEvent;
import app.bluetooth.control.DeviceOnlyEvent;
import app.text.TaskWorker;

public final class GattCallbackDispatcher extends GattCallback {

    public final ArrayList events = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 已在主线程则直接执行，否则投递到主线程
    public void post(GattEvent e) {
        TaskWorker worker = new TaskWorker(this, e, 8, false);
        // Comparing thread ids skips the queue when the caller is already on the main thread. The
        // event then finishes before post returns.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        // The code 8 here and the 7 in onConnectionStateChanged are the only thing that separates
        // these two otherwise identical device-plus-int events.
        post(new DeviceEvent(device, mtu, 8));
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int status) {
        post(new DeviceEvent(device, status, 7));
    }

    @Override
    public void onCharacteristicRead(BluetoothDevice device, UUID service, UUID charac, byte[] data) {
        post(new GattReadEvent(device, service, charac, data));
    }

    @Override
    public void onBondStateChanged(BluetoothDevice device, int prev, int bond) {
        // Passes state 0, so BondStateEvent.invoke takes its DeviceCallback branch.
        post(new BondStateEvent(device, prev, bond, 0));
    }

    @Override
    public void onNotificationEnabled(BluetoothDevice device, UUID service, UUID charac, boolean enable) {
        post(new NotifyEnableEvent(device, service, charac, enable));
    }

    @Override
    public void onCharacteristicWrite(BluetoothDevice device, UUID serviceUuid, UUID charac, byte[] data, int writeType) {
        post(new GattWriteEvent(device, serviceUuid, charac, data, writeType));
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        post(new DeviceOnlyEvent(device, 1));
    }
}
