/*
 * Implements ProfileCallback by wrapping each callback in a ProfileEvent and passing it to post.
 * post runs a TaskWorker with code 7 inline on the main thread or queues it on a main-looper
 * Handler. Status changes, state changes and status updates all become DeviceEvent and differ only
 * by code 6, 4 or 5. UUID fetches and profile proxy connections get their own event classes.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;

import app.bluetooth.callback.ProfileCallback;
import app.bluetooth.control.DeviceEvent;
import app.text.TaskWorker;

public final class ProfileEventDispatcher implements ProfileCallback {

    public final ArrayList events = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 已在主线程则直接执行，否则投递到主线程
    public void post(ProfileEvent e) {
        TaskWorker worker = new TaskWorker(this, e, 7, false);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    @Override
    public void onStatusChanged(BluetoothDevice device, int status) {
        post(new DeviceEvent(device, status, 6));
    }

    @Override
    public void onStateChanged(BluetoothDevice device, int state) {
        post(new DeviceEvent(device, state, 4));
    }

    @Override
    public void onStatusUpdated(BluetoothDevice device, int state) {
        post(new DeviceEvent(device, state, 5));
    }

    @Override
    public void onUuidsFetched(BluetoothDevice device, ParcelUuid[] uuids) {
        post(new DeviceUuidsEvent(device, uuids));
    }

    @Override
    public void onProfileConnection(boolean connected, int profileId, BluetoothProfile proxy) {
        // The constructor takes connected, profileId and proxy in the callback's own parameter
        // order.
        post(new ProfileStateEvent(connected, profileId, proxy));
    }
}
