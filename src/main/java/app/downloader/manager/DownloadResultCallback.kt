/*
 * Handles the header probe for one download: with headers it submits the download with a file name
 * and MIME type taken from them, otherwise it records the error and marks the download failed.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import logging.Logger

class DownloadResultCallback(
    private val manager: TotalDownloadManager,
    private val downloadUpdate: DownloadUpdate,
    private val downloadData: DownloadData
) : (Map<String, List<String>>?, Long, Throwable?) -> Unit {
    override fun invoke(headers: Map<String, List<String>>?, contentLength: Long, error: Throwable?) {
        // Only non-null headers mean success; contentLength is not used here, and any error is
        // ignored on that path.
        if (headers != null) manager.submitDownload(
            d = downloadUpdate,
            data = downloadData,
            remoteFileName = manager.resolveFileName(downloadData.downloadUrl, headers),
            remoteMimeType = manager.getContentType(headers)
        ) else {
            // The error is stored before updateStatus so the update passed along with ERROR
            // carries it.
            downloadUpdate.error = error
            manager.updateStatus(DownloadStatus.ERROR, downloadUpdate)
            Logger.d(error)
        }
    }
}
