package app.routing

import java.io.IOException

/**
 * Collects connection failures for one route attempt: the first stays the cause and gains each
 * later one as suppressed. For failures A, B, C, firstException is A with B and C suppressed, and
 * lastException is C.
 */
class RouteException(private val firstConnectException: IOException) : RuntimeException(firstConnectException) {

    private var lastConnectException: IOException = firstConnectException

    val firstException: IOException
        get() = firstConnectException

    val lastException: IOException
        get() = lastConnectException

    fun addConnectException(e: IOException) {
        firstConnectException.addSuppressed(e)
        lastConnectException = e
    }

}
