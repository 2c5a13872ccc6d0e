package app.bluetooth.browse;

import com.jieli.bluetooth.utils.JL_Log;

/**
 * Reports one browse result on the main thread: kind 3 the end of a listing read (value: whether
 * the folder was read to its end), 4 a play request the device accepted, 5 the entries read, 6 an
 * error code; the one-argument form, lyrics written to their file.
 */
public final class FileCallbackTask implements Runnable {
    public final BluetoothSessionManager manager;
    public final Object value;
    public final int kind;

    public FileCallbackTask(BluetoothSessionManager manager, Object value, int kind) {
        this.manager = manager;
        this.value = value;
        this.kind = kind;
    }

    public FileCallbackTask(BluetoothSessionManager manager) {
        this(manager, null, 0);
    }

    @Override
    public void run() {
        String event;
        switch (kind) {
            case 3: event = "onFileReadStop, isEnd : " + value; break;
            case 4: event = "onPlayFile : " + value; break;
            case 5: event = "onFileReceived : " + value; break;
            case 6: event = "onFileReadFailed, reason : " + value; break;
            default: event = "onLrcReceived"; break;
        }
        JL_Log.d("sen", event + ", listeners : " + manager.listeners.size());
    }
}
