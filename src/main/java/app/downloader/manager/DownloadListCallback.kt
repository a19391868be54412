/*
 * Receives a download list with its summary and passes only the list on to an inner callback,
 * which is fixed to the no-op EmptyListCallback.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

class DownloadListCallback : (List<DownloadUpdate>, DownloadSummary) -> Unit {
    override fun invoke(downloads: List<DownloadUpdate>, summary: DownloadSummary) {
        callback.invoke(downloads)
    }

    private val callback: (List<DownloadUpdate>) -> Unit = EmptyListCallback
}
