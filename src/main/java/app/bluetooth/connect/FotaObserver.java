/*
 * Runs one packet-handling step for RcspDispatcher against the shared BluetoothSessionManager
 * singleton, choosing the branch by action. Action 0 appends a chunk of a file listing to the
 * manager's fileBuffer, which SessionCallback later copies and empties when the read stops. Any
 * other action gathers lyric packets into lrcBuffer. Once a packet marked as last arrives, the
 * collected text is re-encoded as UTF-8 and written to lrc_Default in the app's files directory,
 * the buffer is released, and a FileCallbackTask is posted to the manager's handler. Lyric
 * collection only happens while lrcBuffer has been set to a non-null array.
 */
package app.bluetooth.connect;

import app.bluetooth.browse.BluetoothSessionManager;
import app.bluetooth.browse.FileCallbackTask;
import hex.HexFormatter;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public final class FotaObserver implements Runnable {
    /**
     * Picks the branch in run: 0 handles file-listing data, and every other value handles a lyric
     * packet.
     */
    public final int action;
    public final RcspDispatcher control;
    public final byte[] payload;

    public FotaObserver(RcspDispatcher control, byte[] payload, int action) {
        this.action = action;
        this.control = control;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String encoding;
        byte[] bytes;
        FileOutputStream fileOutputStream = null;
        switch (this.action) {
            case 0:
                RcspDispatcher ab1568FotaControl = this.control;
                byte[] data = this.payload;
                // getClass() is used here only to throw a NullPointerException when
                // connectionConfig is null; its result is unused.
                ab1568FotaControl.connectionConfig.getClass();
                if (BluetoothSessionManager.getInstance() != null) {
                    ab1568FotaControl.connectionConfig.getClass();
                    BluetoothSessionManager manager = BluetoothSessionManager.getInstance();
                    // A chunk that does not fit in the remaining space is logged and dropped
                    // whole, so the buffer never overflows. For example, with a 512-byte buffer
                    // already holding 500 bytes, a 20-byte chunk is discarded.
                    if (manager.fileBuffer == null || manager.fileBufferLength < 0
                            || data.length > manager.fileBuffer.length - manager.fileBufferLength) {
                        JL_Log.w("sen", "file data exceeds buffer capacity: " + data.length);
                        return;
                    }
                    System.arraycopy(data, 0, manager.fileBuffer, manager.fileBufferLength, data.length);
                    manager.fileBufferLength += data.length;
                    return;
                }
                return;
            default:
                RcspDispatcher ab1568FotaControl2 = this.control;
                byte[] value = this.payload;
                ab1568FotaControl2.connectionConfig.getClass();
                if (BluetoothSessionManager.getInstance() != null) {
                    ab1568FotaControl2.connectionConfig.getClass();
                    BluetoothSessionManager manager2 = BluetoothSessionManager.getInstance();
                    if (manager2.lrcBuffer != null) {
                        // Each packet begins with a 3-byte header that is skipped below, so
                        // shorter packets carry no text and are ignored.
                        if (value.length < 3) {
                            return;
                        }
                        // The buffer grows to at least double its size. For example, capacity 16
                        // holding 10 bytes plus a 12-byte packet needs 22, so a 32-byte array is
                        // made and the 10 used bytes are copied into it.
                        if (manager2.lrcLength + value.length > manager2.lrcBuffer.length) {
                            byte[] grown = new byte[Math.max(manager2.lrcBuffer.length * 2, manager2.lrcLength + value.length)];
                            System.arraycopy(manager2.lrcBuffer, 0, grown, 0, manager2.lrcLength);
                            manager2.lrcBuffer = grown;
                        }
                        JL_Log.d("sen", "lrcBuffer   --->" + HexFormatter.bytesToHexString(manager2.lrcBuffer, manager2.lrcBuffer.length));
                        // Only the bytes after the header are appended, and lrcLength advances by
                        // the same count.
                        System.arraycopy(value, 3, manager2.lrcBuffer, manager2.lrcLength, value.length - 3);
                        manager2.lrcLength = (value.length - 3) + manager2.lrcLength;
                        // A first byte of 0xFF marks the last packet of the lyrics
                        if ((value[0] & 255) != 255) {
                            return;
                        }
                        // At least five bytes are required, which also keeps the three-byte mark
                        // checks below inside the array.
                        if (manager2.lrcBuffer == null || manager2.lrcLength < 5) {
                            manager2.notifyError(-1);
                            return;
                        }
                        byte[] lrcData = new byte[manager2.lrcLength];
                        System.arraycopy(manager2.lrcBuffer, 0, lrcData, 0, lrcData.length);
                        // Pick the charset from the byte order mark
                        if (lrcData[0] == -1) {
                            encoding = "utf_16le";
                        } else if (lrcData[0] != -2 || lrcData[1] != -1) {
                            encoding = (lrcData[0] == -17 && lrcData[1] == -69 && lrcData[2] == -65) ? "utf-8" : "gbk";
                        } else {
                            encoding = "utf_16be";
                        }
                        try {
                            // Decodes with the chosen charset and re-encodes to UTF-8; if the
                            // platform lacks that charset, the raw bytes are written unchanged.
                            bytes = new String(lrcData, encoding).getBytes(StandardCharsets.UTF_8);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            bytes = lrcData;
                        }
                        try {
                            // Each completed lyric overwrites the same lrc_Default file.
                            fileOutputStream = new FileOutputStream(new File(ab1568FotaControl2.context.getFilesDir(), "lrc_Default"));
                            fileOutputStream.write(bytes);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            // On a write failure, error 16 is reported and no file callback is
                            // posted.
                            manager2.notifyError(16);
                            return;
                        } finally {
                            // This runs on success and failure alike, so a failed write still
                            // discards the collected lyric. Collection then stops until lrcBuffer
                            // is set again.
                            manager2.lrcLength = 0;
                            manager2.lrcBuffer = null;
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                }
                            }
                        }
                        // Posted only after the stream has been closed, so listeners see a
                        // complete file.
                        manager2.handler.post(new FileCallbackTask(manager2));
                    }
                }
                return;
        }
    }
}
