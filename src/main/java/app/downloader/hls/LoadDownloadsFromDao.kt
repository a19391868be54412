/*
 * Reads all download rows and, for each with a non-empty file path, fills a missing mime type from
 * the file extension and sets isSelected, which mapDownloads later reports as downloadFileExist.
 */
package app.downloader.hls

import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import hls.download.HlsDownload
import java.io.File
import dalraria.StorageManager2

internal suspend fun HlsFetch.loadDownloadsFromDao(): List<HlsDownload> {
    val downloads = downloadDao.getAll()
    val storage = StorageManager2.instance.getHandler(context)
    for (it in downloads) {
        if (it.downloadFile.isNotEmpty()) {
            val file = File(it.downloadFile)
            it.downloadMimeType =
                if (it.downloadMimeType.isNullOrEmpty()) {
                    // The lookup yields null when the extension has no known mime type.
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
                } else it.downloadMimeType
            // Files inside the app's own external data directory need no storage check
            if (it.downloadFile.contains("/Android/data/${context.packageName}", ignoreCase = true)) {
                it.isSelected = true
            } else {
                // Only completed downloads outside the app data directory get an existence check;
                // unfinished ones are marked present.
                if (it.status == DownloadStatus.COMPLETED.name) {
                    it.isSelected = storage.exists2(it.downloadFile)
                } else {
                    it.isSelected = true
                }
            }
        }
    }
    return downloads
}
