package app.exception

/**
 * The page or data object that was asked for does not exist.
 */
class PageNotFoundException(message: String? = null) : Exception(message)
