package storage

import common.StoreSnapshot
import datastore.DataStoreHolder
import function.types.OneArgFunction
import kotlin.coroutines.Continuation

/**
 * The update of a holder's store (kind 8): applies arg to the preferences and yields the stored
 * result.
 */
class UpdateCoroutine(
    @JvmField val holder: DataStoreHolder,
    @JvmField val arg: OneArgFunction,
    @JvmField val completion: Continuation<*>?,
    @JvmField val kind: Int
) {
    suspend fun run(): StoreSnapshot = holder.store.edit(arg)
}
