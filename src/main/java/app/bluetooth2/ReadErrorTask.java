/*
 * Runnable that turns a short file read into a BluetoothError with code 16388. The error message
 * gives the offset, requested length, bytes read and file length, and the error is passed to the
 * callback's onError.
 */
package app.bluetooth2;

import java.util.Locale;

import reader.ReadCallback;

import common.MessageFactory;

import voice.BluetoothError;

public final class ReadErrorTask implements Runnable {
    public final ReadCallback callback;
    public final int offset;
    public final int length;
    /**
     * readCount may be -1 when the read hit end of file before any byte.
     */
    public final int readCount;
    public final long fileLength;

    public ReadErrorTask(ReadCallback readCallback, int offset, int length, int readCount, long fileLength) {
        this.callback = readCallback;
        this.offset = offset;
        this.length = length;
        this.readCount = readCount;
        this.fileLength = fileLength;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Locale locale = Locale.ENGLISH;
        BluetoothError error = MessageFactory.fromCodeAndMessage(16388, "readBlockData :: Can not read file data by RandomAccessFile. offset = " + this.offset + ", len = " + this.length + ", read data size = " + this.readCount + ", file data length = " + this.fileLength + ".");
        this.callback.onError(error);
    }
}
