/*
 * Holds a preferences store named after this holder. The store comes from a delegated Context
 * extension built by DigestUtils.preferencesStore with two StoreInitializer callbacks. update
 * passes each change through an UpdateCoroutine run by CoroutineLauncher.runSync.
 */
package datastore

import adapters.FunctionWrapper
import android.content.Context
import async.CoroutineLauncher
import common.StoreSnapshot
import function.types.OneArgFunction
import helpers.DigestUtils
import storage.UpdateCoroutine

class DataStoreHolder(context: Context, name: String) {
    val name: String = name
    val threadLocal = ThreadLocal<Any?>()

    // Preferences store named after this holder, resolved once for the given context
    private val Context.dataStore by DigestUtils.preferencesStore(
        name,
        FunctionWrapper(StoreInitializer(this, 0), 15),
        StoreInitializer(this, 1),
        8
    )
    /**
     * The delegate is resolved once at construction against the context passed in.
     */
    val store = context.dataStore

    fun update(arg: OneArgFunction) {
        val snapshot: StoreSnapshot = CoroutineLauncher.runSync(
            UpdateCoroutine(this, arg, null, 8)
        )
    }
}
