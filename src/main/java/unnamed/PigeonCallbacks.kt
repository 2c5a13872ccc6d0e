package unnamed

import webview.PigeonError

/**
 * Fails a webview call that waits for the engine side's answer: the callback gets the error, or
 * (failChannel) the error that the channel could not be reached.
 */
object PigeonCallbacks {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun fail(error: PigeonError, apiName: String, callback: Any?) {
        (callback as ((Result<Any?>) -> Unit)?)?.invoke(Result.failure(error))
    }

    @JvmStatic
    fun failChannel(code: String, message: String, details: String, apiName: String, callback: Any?) {
        fail(PigeonError(code, message, details), apiName, callback)
    }
}
