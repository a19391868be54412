package dalraria

/**
 * Providers are tried in registration order; the first available one wins.
 */
interface StorageProvider {
    /** Should return true if this provider can be used on the current device. */
    fun isAvailable(): Boolean

    /** A factory function that creates a new handler instance. */
    fun createHandler(): StorageHandler
}
