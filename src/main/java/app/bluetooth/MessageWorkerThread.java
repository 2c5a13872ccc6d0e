/*
 * Runs a named background looper thread that moves message tasks into the owning session's queue.
 * Once the looper is prepared, handler is set, and messages posted to it are handled on this
 * thread: what 1 adds an outgoing task and what 2 adds an incoming one, both to owner.queue.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.bluetooth.model.MessageTask;

import com.jieli.bluetooth.utils.JL_Log;

public final class MessageWorkerThread extends HandlerThread implements Handler.Callback {

    public final DeviceSession owner;

    /**
     * Stays null until onLooperPrepared runs on the new thread, so callers must wait for it after
     * start before they post.
     */
    public Handler handler;

    public MessageWorkerThread(DeviceSession owner) {
        super("Work_Thread", 10);
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // outgoing data
                MessageTask send = (MessageTask) msg.obj;
                MessageQueue sendQueue = owner.queue;
                if (sendQueue != null) {
                    JL_Log.d("e", "-tryToAddSendData-" + "  ret : " + sendQueue.add(send) + ",isWaiting = " + sendQueue.waiting);
                }
                break;
            case 2:
                // incoming data
                MessageTask recv = (MessageTask) msg.obj;
                MessageQueue recvQueue = owner.queue;
                // Unlike case 1, a null task is dropped here before it reaches the queue.
                if (recvQueue != null && recv != null) {
                    JL_Log.d("e", "-tryToAddRecvData-" + "  ret : " + recvQueue.add(recv) + ",isWaiting = " + recvQueue.waiting);
                }
                break;
        }
        // Returning false makes the Handler go on to its own handleMessage, which is not
        // overridden here.
        return false;
    }

    @Override
    public final void onLooperPrepared() {
        super.onLooperPrepared();
        this.handler = new Handler(getLooper(), this);
    }
}
