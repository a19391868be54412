package app.downloader.hls

import app.io.closeQuietly
import timber.log.Timber

class StreamCancelContinuation(
    private val streamDownload: StreamDownload,
) {

    /**
     * Downloads are cancelled first, close errors are only logged, and stream and activeTask are
     * always cleared.
     */
    suspend operator fun invoke() {
        streamDownload.cancelDownloads()
        try {
            val stream = streamDownload.stream
            if (stream != null) {
                closeQuietly(stream)
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
        streamDownload.stream = null
        streamDownload.activeTask = null
    }
}
