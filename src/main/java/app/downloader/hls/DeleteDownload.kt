package app.downloader.hls

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HlsFetch.deleteDownload(downloadId: Int) {
    // Any failure skips the remaining steps and is only logged.
    runCatching {

        entities.find { it.uid == downloadId }?.downloadFile?.let {
            withContext(Dispatchers.IO) {
                deleteDownloadFile(it)
            }
        }

        // Listeners hear onDeleted before remove, which cleans the cache and starts queued ones.
        listeners.forEach {
            it.onDeleted(downloadId)
        }

        remove(downloadId).join()

    }.onFailure {
        it.logger()
    }
}
