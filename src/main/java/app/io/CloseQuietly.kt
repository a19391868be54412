package app.io

import java.io.Closeable

/** Closes [closeable], ignoring any error. */
fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (ignored: Exception) {
    }
}
