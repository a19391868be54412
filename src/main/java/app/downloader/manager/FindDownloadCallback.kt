/*
 * When the download list is refreshed, looks up one download by id through the manager and passes
 * findDownload's nullable result to the callback, ignoring the list and summary arguments.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

class FindDownloadCallback(
    private val callback: (DownloadUpdate?) -> Unit,
    private val manager: TotalDownloadManager,
    private val downloadId: Int,
) : (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(downloads: List<DownloadUpdate>, summary: DownloadSummary) {
        callback(manager.findDownload(downloadId))
    }
}
