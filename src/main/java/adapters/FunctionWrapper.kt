package adapters

import function.types.OneArgFunction

/**
 * Wraps a function as the handler a store calls when its file can't be read (kind 15): the
 * function gets the failure and returns the data that replaces the file's.
 */
class FunctionWrapper(@JvmField val function: OneArgFunction, @JvmField val kind: Int) {
    fun handle(failure: Exception): Any? = function.invoke(failure)
}
