/*
 * Launches one deleteDownload coroutine per id and returns without waiting for any.
 */
package app.downloader.hls

import kotlinx.coroutines.launch

internal fun HlsFetch.deleteDownloads(
    downloadIds: List<Int>
) {
    downloadIds.forEach {
        scope.launch {
            deleteDownload(it)
        }
    }
}
