package app.exception

/**
 * The page led to an address that the selector's error-link list names.
 */
class ErrorException(message: String) : Exception(message)
