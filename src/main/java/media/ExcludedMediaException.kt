package media

/**
 * The page led to an address that the selector's error-link list excludes.
 */
class ExcludedMediaException(message: String) : Exception(message)
