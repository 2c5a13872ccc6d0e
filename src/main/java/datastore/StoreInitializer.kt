package datastore

import common.StoreSnapshot
import function.types.OneArgFunction

/**
 * The set-up functions of a holder's store: kind 0 gives the empty preferences that replace a
 * corrupt file; kind 1 gives the migrations to run on the store's context, none here.
 */
class StoreInitializer(@JvmField val holder: DataStoreHolder, @JvmField val kind: Int) : OneArgFunction {
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> StoreSnapshot(emptyMap())
        else -> emptyList<OneArgFunction>()
    }
}
