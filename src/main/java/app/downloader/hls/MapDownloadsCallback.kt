/*
 * Converts each non-hidden entity into a DownloadUpdate and hands the whole list to the callback
 * in a single call. The file URI is parsed from the stored fileUri string when one is present;
 * otherwise the storage handler builds it from the thumbnail or file path, and a failure there is
 * logged and leaves downloadFileUri unset. Missing region and bandwidth values get defaults, and
 * the size and byte counts add the main and media parts together.
 */
package app.downloader.hls

import android.net.Uri
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import java.util.Date
import dalraria.StorageManager2

internal fun HlsFetch.mapDownloads(
    callback: (options: List<DownloadUpdate>) -> Unit
) {
    callback.invoke(
        entities.mapNotNull {
            // mapNotNull drops every entity whose hidden value is not 0.
            if (it.hidden == 0) {
                downloadMapper.run {
                    DownloadUpdate().apply {
                        downloadId = it.uid
                        // downloadUid is filled from the download URL, not from uid.
                        downloadUid = it.downloadUrl
                        downloadUrl = it.downloadUrl
                        downloadOriginalUrl = it.downloadOriginalUrl
                        downloadTitle = it.downloadTitle
                        downloadFile = it.downloadFile
                        val fileUri = it.fileUri
                        if (fileUri.isNullOrEmpty()) {
                            runCatching {
                                StorageManager2.instance
                                    .getHandler(context).getUriForFile(
                                        context,
                                        getThumbnailOrFile().orEmpty(),
                                        false
                                    )?.let { downloadUri ->
                                        downloadFileUri = downloadUri
                                    }
                            }.onFailure {
                                it.logger()
                            }
                        } else {
                            downloadFileUri = Uri.parse(fileUri)
                        }
                        downloadFileExist = it.isSelected
                        downloadMimeType = it.downloadMimeType
                        downloadThumb = it.downloadThumb
                        downloadGroupTitle = it.downloadGroupTitle
                        downloadGroupUid = it.downloadGroupUid
                        // valueOf throws IllegalArgumentException when the stored status is not a
                        // DownloadStatus name, and nothing here catches it.
                        status = DownloadStatus.valueOf(it.status)
                        metadata = it.metadata
                        isImage = it.isImage
                        createdAt = Date(it.createdAt)
                        // An absent region start becomes 0, while an absent length, end or
                        // bandwidth becomes -1.
                        regionStart = it.regionStart ?: 0L
                        regionLength = it.regionLength ?: -1L
                        regionEnd = it.regionEnd ?: -1L
                        regionDownloadable = true
                        bandwidth = it.bandwidth ?: -1L
                        mediaUrl = it.mediaUrl
                        downloadProgress = it.getProgress()
                        // Example: a totalSize of 1000 and a mediaTotalSize of 500 give 1500.
                        totalSize = it.totalSize + it.mediaTotalSize
                        downloadedBytes = it.downloadedBytes +
                                it.mediaDownloadedBytes
                    }
                }
            } else null
        }
    )
    // Queued downloads start after the callback, only when no download is active.
    if (countActive() == 0)
        startQueued()
}
