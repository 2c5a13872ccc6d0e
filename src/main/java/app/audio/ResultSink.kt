package app.audio

/* Where a device search sends its answer (replyAndroidDeviceSearch): send hands it on, close ends the search. */
interface ResultSink {
    fun send(message: Map<String, Any>)

    fun close()
}
