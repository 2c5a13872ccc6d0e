package app.eq

/* Where the EQ answers of DelegatingHandler go: a message {method, payload} for the engine side. */
interface EqReplySender {
    fun send(message: Map<String, Any?>)
}
