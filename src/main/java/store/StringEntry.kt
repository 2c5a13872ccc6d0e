package store

/* One string value handed to a StoreClient. */
class StringEntry(@JvmField val value: String)
