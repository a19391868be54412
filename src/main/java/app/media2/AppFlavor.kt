package app.media2

/**
 * The build flavor: whether the "kc" build's credentials and calls are used.
 */
interface AppFlavor {
    fun isEnabled(): Boolean

    fun isKc() = isEnabled()

    fun isKcFlavor() = isEnabled()
}
