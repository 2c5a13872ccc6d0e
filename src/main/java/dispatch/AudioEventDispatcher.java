/*
 * Implements AudioCallback by turning each incoming callback into an event object and passing it
 * to post. post wraps the dispatcher and the event in a TaskWorker with code 9, so the worker
 * always runs on the main thread.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.bluetooth.callback.AudioCallback;
import app.bluetooth.control.DeviceEvent;
import app.bluetooth.control.FlagEvent;
import app.events.DeviceErrorEvent;
import app.text.TaskWorker;
import voice.BluetoothError;

public final class AudioEventDispatcher implements AudioCallback {

    public final ArrayList events = new ArrayList<>();
    /**
     * Bound to the main looper, so posted workers wait their turn in the main queue behind
     * messages already there.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 已在主线程则直接执行，否则投递到主线程
    public void post(AudioEvent e) {
        TaskWorker worker = new TaskWorker(this, e, 9, false);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            // Runs synchronously here, so the event is processed before post returns to the
            // caller.
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    @Override
    public void onError(BluetoothDevice device, BluetoothError code) {
        post(new DeviceErrorEvent(3, device, code));
    }

    @Override
    public void onVolumeChanged(BluetoothDevice device, int volume) {
        post(new DeviceEvent(device, volume, 9));
    }

    @Override
    public void onFlagsChanged(boolean flagA, boolean flagB) {
        post(new FlagEvent(2, flagA, flagB));
    }
}
