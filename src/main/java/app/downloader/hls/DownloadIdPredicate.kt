/*
 * Matches a PlaylistDownload whose downloadId equals the one given at construction.
 */
package app.downloader.hls

private class DownloadIdPredicate(private val downloadId: Int): (PlaylistDownload) -> Boolean {
    override fun invoke(download: PlaylistDownload): Boolean {
        return (download.downloadId == downloadId);
    }
}
