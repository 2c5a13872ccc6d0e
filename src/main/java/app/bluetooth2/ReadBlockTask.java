/*
 * Reads one block of the file held by AudioSearchState and posts the result to the state's
 * handler. A full read posts ReadSuccessTask with the buffer, a short read posts ReadErrorTask
 * with the counts and file length, and an IOException posts i0_2 with the callback and the
 * exception.
 */
package app.bluetooth2;

import com.google.firebase.storage.i0_2;

import java.io.IOException;

import app.audio.search.AudioSearchState;

import reader.ReadCallback;

import tasks.ReadSuccessTask;

public final class ReadBlockTask implements Runnable {
    public final AudioSearchState manager;
    public final int size;
    public final int offset;
    public final ReadCallback callback;

    public ReadBlockTask(AudioSearchState audioSearchState, int size, int offset, ReadCallback readCallback) {
        this.manager = audioSearchState;
        this.size = size;
        this.offset = offset;
        this.callback = readCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioSearchState audioSearchState = this.manager;
        int size = this.size;
        int offset = this.offset;
        ReadCallback readCallback = this.callback;
        try {
            byte[] buffer = new byte[size];
            // Seek and read both move the position of the shared randomAccessFile, so each block
            // must seek again before reading.
            audioSearchState.randomAccessFile.seek((long) offset);
            int read = audioSearchState.randomAccessFile.read(buffer);
            // One read call may return fewer bytes, or -1 at end of file, and either counts as
            // failure. For example, size 512 at offset 1000 of a 1200-byte file reads 200.
            if (read != size) {
                long fileLength = audioSearchState.randomAccessFile.length();
                audioSearchState.handler.post(new ReadErrorTask(readCallback, offset, size, read, fileLength));
                return;
            }
            audioSearchState.handler.post(new ReadSuccessTask(readCallback, buffer, read));
        } catch (IOException e) {
            e.printStackTrace();
            audioSearchState.handler.post(new i0_2(28, readCallback, e));
        }
    }
}
