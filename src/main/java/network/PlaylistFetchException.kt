package network

/**
 * A playlist request answered 403 for another reason; the message is the body of the answer.
 */
class PlaylistFetchException(message: String) : Exception(message)
