package app.exception

/**
 * A request that failed for want of a connection or a usable answer from the server.
 */
class NetworkException : Exception {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
