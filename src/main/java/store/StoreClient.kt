package store

import java.util.concurrent.Executor

/* Keeps the string entries handed to it; its tasks run on executor. */
class StoreClient(@JvmField val executor: Executor) {
    @JvmField
    val entries: MutableList<StringEntry> = java.util.Collections.synchronizedList(ArrayList())
}
