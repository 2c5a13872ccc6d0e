package store

import java.util.concurrent.Callable

/* A task of a StoreClient; kind 0 stores the entry and answers its value. */
class StoreTask(@JvmField val client: StoreClient, @JvmField val entry: StringEntry, @JvmField val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        client.entries.add(entry)
        return entry.value
    }
}
