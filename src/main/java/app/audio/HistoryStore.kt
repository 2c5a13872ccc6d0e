/*
 * Loads the saved device history from history.json in the app's files directory into the shared
 * history list, using an empty list when the file is absent or any exception is thrown while
 * reading or parsing it, and sets loaded in all three cases.
 */
package app.audio

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File

object HistoryStore {
    var loaded = false
    var history: List<HistoryDeviceInfo> = mutableListOf()

    fun loadHistory(context: Context) {

        val file = File(context.filesDir, "history.json")
        history = if (file.exists()) {
            try {
                val content = file.bufferedReader().use { reader ->
                    reader.readText()
                }
                Json.decodeFromString(ListSerializer(HistoryDeviceInfo.serializer()), content)
            } catch (e: Exception) {
                mutableListOf()
            }
        } else {
            mutableListOf()
        }
        
        loaded = true
    }
}
