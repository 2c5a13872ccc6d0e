/*
 * Performs a request, repeating it after doubling pauses while it fails with a code of 500 or more
 * and the next pause ends before the deadline.
 */
package retry;

import network.HttpRequest;

/**
 * Sends storage requests, retrying with growing pauses while the failure may pass, until the
 * deadline.
 */
public final class BackoffSender {
    public final long deadlineMs;

    public BackoffSender(long deadlineMs) {
        this.deadlineMs = deadlineMs;
    }

    public void send(HttpRequest request, boolean closeConnection) {
        long end = System.currentTimeMillis() + this.deadlineMs;
        long pause = 1000L;
        request.perform();
        // Ignoring request time, a 5000 ms deadline gives retries at 1 s and 3 s; a third would
        // end at 7 s.
        while (!request.isSuccess() && request.resultCode >= 500 && System.currentTimeMillis() + pause < end) {
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            pause *= 2;
            request.perform();
        }
    }
}
