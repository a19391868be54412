package errors

/**
 * The page had no media, or the site said the content was not found.
 */
class MediaNotFoundException(message: String) : Exception(message)
