/*
 * Sleeps intervalMs and then asks the owning session's queue to process, in a loop that runs until
 * running is cleared or the queue becomes null. On exit it clears running. If a listener was
 * given, it also clears the worker field of the MessageQueue held as the listener's owner, but
 * only when that worker is this thread, so a newer worker is kept.
 */
package app.bluetooth;

import bridge.PluginCallbacks;

import com.jieli.bluetooth.utils.JL_Log;

public final class PollingTimerThread extends Thread {

    public final DeviceSession owner;

    public final PluginCallbacks listener;

    /**
     * Set true in start before the thread begins; it is volatile, so a false written by another
     * thread ends the loop after the current sleep.
     */
    public volatile boolean running;

    public final long intervalMs;

    public PollingTimerThread(DeviceSession owner, long intervalMs, PluginCallbacks listener) {
        super("TimerThread");
        this.owner = owner;
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    @Override
    public final void run() {
        while (running) {
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MessageQueue queue = owner.queue;
            if (queue != null) {
                queue.process();
            } else {
                break;
            }
        }
        this.running = false;
        JL_Log.w("e", "TimerThread is end....name : " + getName());
        if (listener != null) {
            long threadId = getId();
            MessageQueue executor = (MessageQueue) listener.owner;
            Thread worker = executor.worker;
            if (worker != null && worker.getId() == threadId) {
                executor.worker = null;
            }
        }
    }

    @Override
    public final synchronized void start() {
        this.running = true;
        super.start();
        JL_Log.w("e", "TimerThread is start....name : " + getName());
        if (listener != null) {
            getId();
        }
    }
}
