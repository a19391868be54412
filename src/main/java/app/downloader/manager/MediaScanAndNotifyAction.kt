/*
 * After a list refresh, rescans the previous file path if one was given, then the download's
 * current path, so the media index covers both. It then reports the original update and the
 * refreshed one to the caller.
 */
package app.downloader.manager

import android.media.MediaScannerConnection
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import kotlin.jvm.internal.Lambda
import media.MediaScanListener

class MediaScanAndNotifyAction(
    private val owner: TotalDownloadManager,
    private val downloadId: Int,
    private val oldFile: String?,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate
) : Lambda<Unit>(2), (List<DownloadUpdate>, DownloadSummary) -> Unit {

    /**
     * A missing download or file path skips that scan, but the callback still runs. Its second
     * argument is null when the download is gone.
     */
    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        val refreshedUpdate = owner.findDownload(downloadId)

        if (oldFile != null) {
            MediaScannerConnection.scanFile(
                owner.context,
                arrayOf(oldFile),
                null,
                MediaScanListener
            )
        }

        if (refreshedUpdate != null) {
            val refreshedPath = refreshedUpdate.downloadFile
            if (refreshedPath != null) {
                MediaScannerConnection.scanFile(
                    owner.context,
                    arrayOf(refreshedPath),
                    null,
                    MediaScanListener
                )
            }
        }

        callback.invoke(downloadUpdate, refreshedUpdate)
    }
}
