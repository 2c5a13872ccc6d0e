/*
 * One shared background HandlerThread that starts on first use. Callers run ensureStarted before
 * posting to handler, since handler stays null until then.
 */
package com.jieli.audio.media_player;

import android.os.Handler;
import android.os.HandlerThread;

public final class TaskHandlerThread extends HandlerThread {
    public static final TaskHandlerThread sharedInstance = new TaskHandlerThread("TaskHandleThread");
    public Handler handler;

    /**
     * Synchronized so concurrent first callers start the thread only once.
     */
    public final synchronized void ensureStarted() {
        if (handler == null) {
            start();
            handler = new Handler(getLooper());
        }
    }

    public TaskHandlerThread(String name) {
        super(name);
    }
}
