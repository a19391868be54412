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

        withContext(Dispatchers.IO) {
            cleanDownloadCache(downloadId = downloadId)
        }

        // Listeners hear onDelete before remove, and startQueued runs after it.
        listeners.forEach {
            it.onDelete(downloadId)
        }

        remove(downloadId)
        startQueued()

    }.onFailure {
        it.logger()
    }
}
