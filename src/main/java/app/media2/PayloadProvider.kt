package app.media2

/**
 * The built-in parser of the generic sites, for when the config has no selector for a link:
 * the payload is the page parser and the token the wrapper (both encrypted).
 */
interface PayloadProvider {
    fun getToken(): String

    fun getPayload(): String

    fun prefetch()

    fun release()

    fun defaultParser() = ""

    fun defaultWebSelector() = getPayload()

    fun defaultWsJn() = ""

    fun defaultWrapper() = getToken()
}
