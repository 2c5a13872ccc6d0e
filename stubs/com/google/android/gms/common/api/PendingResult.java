package com.google.android.gms.common.api;

import java.util.ArrayList;

/*
 * Stand-in for Google Play services' PendingResult: the result of a Play services call, with the
 * status code it ended with (0 is success). Listeners hear the status once it is set.
 */
public class PendingResult<R> {
    private boolean done;
    private int statusCode;
    private R result;
    private final ArrayList<StatusListener> listeners = new ArrayList<>();

    public interface StatusListener {
        void onComplete(int statusCode);
    }

    public void setResult(int statusCode, R result) {
        ArrayList<StatusListener> toCall;
        synchronized (this) {
            this.done = true;
            this.statusCode = statusCode;
            this.result = result;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (StatusListener listener : toCall) {
            listener.onComplete(statusCode);
        }
    }

    public void addStatusListener(StatusListener listener) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                return;
            }
        }
        listener.onComplete(statusCode);
    }

    public synchronized R getResult() {
        return result;
    }
}
