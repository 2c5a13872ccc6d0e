package tasks;

import java.util.Arrays;

import reader.ReadCallback;

/**
 * Hands the bytes of a finished read to its callback: the first count bytes of the buffer.
 */
public final class ReadSuccessTask implements Runnable {
    public final ReadCallback callback;
    public final byte[] buffer;
    public final int count;

    public ReadSuccessTask(ReadCallback callback, byte[] buffer, int count) {
        this.callback = callback;
        this.buffer = buffer;
        this.count = count;
    }

    @Override
    public void run() {
        callback.onSuccess(count == buffer.length ? buffer : Arrays.copyOf(buffer, Math.max(count, 0)));
    }
}
