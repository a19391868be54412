package app.downloader.hls

import app.io.closeQuietly
import timber.log.Timber

class StreamCancelContinuation(
    private val streamDownload: StreamDownload,
) {

    /**
     * Connections are closed first, close errors are only logged, and the output is always
     * cleared.
     */
    suspend operator fun invoke() {
        streamDownload.closeConnections()
        try {
            val stream = streamDownload.outputFile
            if (stream != null) {
                closeQuietly(stream)
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
        streamDownload.outputFile = null
    }
}
