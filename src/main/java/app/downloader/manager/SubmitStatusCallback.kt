/*
 * Reports the result of enqueuing a download: ADDED is always sent first, then QUEUED on success,
 * or on failure the error is stored and the download is marked ERROR.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import logging.Logger

class SubmitStatusCallback(
    private val manager: TotalDownloadManager,
    private val downloadUpdate: DownloadUpdate,
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // The HLS download is announced here, with the id that enqueue gave it.
        manager.updateStatus(DownloadStatus.ADDED, downloadUpdate)
        if (error == null) {
            manager.updateStatus(DownloadStatus.QUEUED, downloadUpdate)
        } else {
            // The error is set before the ERROR update so that update carries it.
            downloadUpdate.error = error
            manager.updateStatus(DownloadStatus.ERROR, downloadUpdate)
            Logger.d(error)
        }
    }
}
