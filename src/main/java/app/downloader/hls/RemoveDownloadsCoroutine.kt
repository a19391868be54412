/*
 * Removes each listed download in turn, awaiting each removal job before the next.
 */
package app.downloader.hls

internal suspend fun HlsFetch.removeDownloads(downloadIds: List<Int>) {
    for(downloadId in downloadIds) {
        remove(downloadId).join();
    }
}
