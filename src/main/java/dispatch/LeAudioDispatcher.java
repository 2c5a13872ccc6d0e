/*
 * Implements LeAudioCallback by wrapping each callback in a command object and handing it to post.
 * post runs a TaskWorker with code 11, directly on the main thread or through a main-looper
 * Handler otherwise. State changes become DeviceEvent code 10, releases become DeviceOnlyEvent
 * code 2, and received data becomes a LeAudioEvent with kind 0.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

import app.bluetooth.callback.LeAudioCallback;
import app.bluetooth.control.DeviceEvent;
import app.bluetooth.control.DeviceOnlyEvent;
import app.text.TaskWorker;

public final class LeAudioDispatcher implements LeAudioCallback {

    public final ArrayList commands = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 已在主线程则直接执行，否则投递到主线程
    public void post(LeAudioCommand cmd) {
        TaskWorker worker = new TaskWorker(this, cmd, 11, false);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    @Override
    public void onStateChanged(BluetoothDevice device, int state) {
        post(new DeviceEvent(device, state, 10));
    }

    @Override
    public void onDataReceived(BluetoothDevice device, UUID serviceUuid, byte[] data) {
        // The arguments fill LeAudioEvent's session, device and payload slots, which dispatchTo
        // casts back to device, UUID and bytes.
        post(new LeAudioEvent(device, serviceUuid, data, 0));
    }

    @Override
    public void onDeviceReleased(BluetoothDevice device) {
        post(new DeviceOnlyEvent(device, 2));
    }
}
