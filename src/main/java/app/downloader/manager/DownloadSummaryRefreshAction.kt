/*
 * Two-argument callback for a download list and its summary; it ignores both and asks the owning
 * TotalDownloadManager to refresh its notifications.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import kotlin.jvm.internal.Lambda

class DownloadSummaryRefreshAction(
    private val owner: TotalDownloadManager
) : Lambda<Unit>(2), (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        owner.updateNotifications()
    }
}
