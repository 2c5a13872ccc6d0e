package common

import java.io.Serializable

/**
 * The preferences of a store at one moment, by key.
 */
class StoreSnapshot(@JvmField val values: Map<String, Any?>) : Serializable
