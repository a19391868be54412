package app.common

import android.content.Context
import com.code.app.downloader.model.DownloadUpdate
import hls.download.HlsDownload
import java.io.File

/**
 * Turns a download of the list into its HLS row. A new row has no segment done yet (-1) and no
 * parent row (Int.MIN_VALUE, as the schema's default). The row's original URL can't be null: one
 * the download lacks is its download URL, which is what the list's users fall back to.
 */
class DownloadMapper(val context: Context) {

    fun toHlsDownload(download: DownloadUpdate): HlsDownload = HlsDownload(
        download.downloadId,
        download.downloadUrl,
        download.downloadOriginalUrl ?: download.downloadUrl,
        download.downloadTitle ?: File(download.downloadFile).name,
        download.downloadFile,
        download.downloadThumb,
        download.downloadGroupUid,
        download.downloadGroupTitle,
        download.downloadMimeType,
        download.isImage,
        download.isVideo,
        download.createdAt.time,
        download.metadata,
        download.downloadedBytes,
        download.totalSize,
        download.status.name,
        0,
        -1,
        0L,
        download.regionLength,
        download.regionStart,
        download.regionEnd,
        download.downloadFileUri?.toString(),
        download.bandwidth,
        download.mediaUrl,
        0,
        Int.MIN_VALUE,
        0L,
        0L,
        "UNKNOWN",
        0,
        -1,
        0L,
    )
}
