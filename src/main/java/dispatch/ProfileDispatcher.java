/*
 * Implements ConnectCallback by wrapping each callback in a ProfileAction and passing it to post.
 * post runs a TaskWorker with code 10 inline on the main thread and otherwise queues it on a
 * main-looper Handler. Errors go out as BluetoothErrorEvent kind 0, option updates as
 * DeviceProfileEvent kind 0 (applied) or 1 (changed), and flag changes as FlagEvent code 3.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.bluetooth.callback.ConnectCallback;
import app.bluetooth.control.FlagEvent;
import app.bluetooth.model.ConnectOptions;
import app.text.TaskWorker;
import voice.BluetoothError;

public final class ProfileDispatcher implements ConnectCallback {

    public final ArrayList events = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 已在主线程则直接执行，否则投递到主线程
    public void post(ProfileAction e) {
        TaskWorker worker = new TaskWorker(this, e, 10, false);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    @Override
    public void onError(BluetoothError data) {
        post(new BluetoothErrorEvent(data, 0));
    }

    @Override
    public void onOptionsApplied(BluetoothDevice device, ConnectOptions data) {
        post(new DeviceProfileEvent(device, data, 0));
    }

    @Override
    public void onOptionsChanged(BluetoothDevice device, ConnectOptions data) {
        // Kind 1 routes to onOptionsChanged in DeviceProfileEvent.dispatchTo, while kind 0 routes
        // to onOptionsApplied.
        post(new DeviceProfileEvent(device, data, 1));
    }

    @Override
    public void onFlagsChanged(boolean flagA, boolean status) {
        post(new FlagEvent(3, flagA, status));
    }
}
