/*
 * Finishes a file rename. On failure it reports the original update with no new one and marks the
 * stored download as failed. On success it queries the downloads again and leaves the rest of the
 * work to MediaScanAndNotifyAction, which gets the old path.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import java.io.File

class RenameFileCallback(
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate,
    private val manager: TotalDownloadManager,
    private val downloadId: Int,
    private val newFile: String,
    private val oldFile: String,
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        if (error != null) {
            callback.invoke(downloadUpdate, null)
            // The error goes on the stored download found by id, not on downloadUpdate; if no
            // download has that id, nothing is marked.
            manager.findDownload(downloadId)?.apply {
                // The rename failure stays attached as the cause of the new exception.
                this.error = Exception("Could not rename file to ${File(newFile).name}", error)
                manager.updateStatus(DownloadStatus.ERROR, this)
            }
        } else {
            manager.queryDownloads(false, 0, Int.MAX_VALUE, callback = MediaScanAndNotifyAction(
                owner = manager,
                downloadId = downloadId,
                oldFile = oldFile,
                callback = callback,
                downloadUpdate = downloadUpdate
            ))
        }
    }
}
