/*
 * Ignores the delivered list and summary and only calls updateNotifications on its
 * TotalDownloadManager.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import kotlin.jvm.internal.Lambda

class SummaryRefreshAction(
    private val owner: TotalDownloadManager
) : Lambda<Unit>(2), (List<DownloadUpdate>, DownloadSummary) -> Unit {

    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        owner.updateNotifications()
    }
}
