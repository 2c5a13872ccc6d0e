package results

/**
 * Takes the engine side's answer to a webview call; [kind] selects what is done with it. Kind 5
 * serves the WebViewClient events, whose answer carries nothing to act on, so it is dropped.
 */
class PigeonResultCallback(@JvmField val kind: Int) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
    }
}
