package webview

import channel.Reply
import unnamed.PigeonCallbacks

/**
 * Takes the engine side's reply to a WebViewClient event and hands the outcome to [callback]:
 * a list of more than one element is an error (code, message, details), a one-element list is
 * success, and anything else means the channel named by [kind] could not be reached.
 */
class ReplyHandler(@JvmField val callback: (Result<Any?>) -> Unit, @JvmField val kind: Int) : Reply {

    override fun reply(o: Any?) {
        val channel = "dev.flutter.pigeon.webview_flutter_android.WebViewClient." + when (kind) {
            17 -> "onReceivedHttpError"
            21 -> "onReceivedClientCertRequest"
            22 -> "requestLoading"
            24 -> "onReceivedRequestError"
            27 -> "onFormResubmission"
            else -> "onReceivedSslError"
        }
        if (o is List<*>) {
            if (o.size > 1) {
                PigeonCallbacks.fail(PigeonError(o[0] as String, o[1] as String, o[2] as String?), "WebViewClient", callback)
            } else {
                callback(Result.success(Unit))
            }
        } else {
            PigeonCallbacks.failChannel("channel-error", "Unable to establish connection on channel: '$channel'.", "", "WebViewClient", callback)
        }
    }
}
