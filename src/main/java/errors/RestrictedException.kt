package errors

/**
 * The site answered that the media is restricted ("manifest_restricted"); retries stop at it.
 */
class RestrictedException(message: String) : Exception(message)
