/*
 * Turns a download-list callback into a yes/no answer on whether every download the manager holds
 * has completed, and hands that answer to the wrapped boolean callback.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

class AllCompletedCallback(
    private val callback: (Boolean) -> Unit,
    private val manager: TotalDownloadManager,
) : (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(downloads: List<DownloadUpdate>, summary: DownloadSummary) {
        // true when no download is left in another status than completed
        callback.invoke(
            if (manager.downloads.isEmpty()) true
            else manager.downloads.find { it.status != DownloadStatus.COMPLETED } == null
        )
    }
}
