package async

import common.StoreSnapshot
import kotlinx.coroutines.runBlocking
import storage.UpdateCoroutine

/**
 * Runs a coroutine to its end on the calling thread.
 */
object CoroutineLauncher {
    @JvmStatic
    fun runSync(task: UpdateCoroutine): StoreSnapshot = runBlocking { task.run() }
}
