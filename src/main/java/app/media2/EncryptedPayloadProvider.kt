package app.media2

/**
 * The built-in parser of the builds that take Booyah links. Their encrypted parser is not part of
 * this build, so it gives none: the config's selectors parse those pages.
 */
class EncryptedPayloadProvider : PayloadProvider {
    override fun getToken() = ""

    override fun getPayload() = ""

    override fun prefetch() = Unit

    override fun release() = Unit
}
