/*
 * Runs as the list-refresh callback after a rename. It looks up the renamed download by its new id
 * and asks the media scanner to index the new path first, then the old path. Finally it hands the
 * caller the update it was given together with the refreshed one.
 */
package app.downloader.manager

import android.media.MediaScannerConnection
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download
import kotlin.jvm.internal.Lambda
import media.MediaScanListener

class MediaScanAfterRenameAction(
    private val owner: TotalDownloadManager,
    private val newDownload: Download,
    private val oldFile: String,
    private val callback: (DownloadUpdate, DownloadUpdate?) -> Unit,
    private val downloadUpdate: DownloadUpdate
) : Lambda<Unit>(2), (List<DownloadUpdate>, DownloadSummary) -> Unit {

    /**
     * refreshedUpdate is null when the new id is no longer found. Then only the old path is
     * scanned, and the callback receives null as its second argument.
     */
    override fun invoke(updates: List<DownloadUpdate>, summary: DownloadSummary) {
        val refreshedUpdate = owner.findDownload(newDownload.id)
        if (refreshedUpdate != null) {
            val filePath = refreshedUpdate.downloadFile
            if (filePath != null) {
                MediaScannerConnection.scanFile(
                    owner.context,
                    arrayOf(filePath),
                    null,
                    MediaScanListener
                )
            }
        }

        MediaScannerConnection.scanFile(
            owner.context,
            arrayOf(oldFile),
            null,
            MediaScanListener
        )

        callback.invoke(downloadUpdate, refreshedUpdate)
    }
}
