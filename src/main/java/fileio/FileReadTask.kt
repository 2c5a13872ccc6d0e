package fileio

import android.os.Handler
import android.os.Looper
import common.MessageFactory
import java.io.File
import java.io.IOException
import reader.ReadCallback
import tasks.ReadSuccessTask

/**
 * Reads a whole firmware file on the calling (worker) thread and hands its bytes, or error
 * 16388, to [callback] on the main thread.
 */
class FileReadTask(private val filePath: String, private val callback: ReadCallback) : Runnable {
    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        try {
            val data = File(filePath).readBytes()
            handler.post(ReadSuccessTask(callback, data, data.size))
        } catch (e: IOException) {
            handler.post { callback.onError(MessageFactory.fromCodeAndMessage(16388, "ReadFileThread :: $filePath : $e")) }
        }
    }
}
