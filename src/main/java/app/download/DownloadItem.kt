package app.download

import android.net.Uri
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

/**
 * A row of the download list: the service's [update] of one download, with the title and the
 * "w:h" resolution the list shows for it. [status] and [download] read the update's state for the
 * row's views; [info] its file.
 */
class DownloadItem(@JvmField var update: DownloadUpdate) {
    var title: String? = update.downloadTitle ?: update.downloadGroupTitle
    var resolution: String? = null

    /** The thumbnail's width:height, taken from the resolution. */
    val aspectRatio: String? get() = resolution

    @JvmField
    val status = State()

    @JvmField
    val download = status

    @JvmField
    val info = Info()

    fun getId(): Int = update.downloadId

    inner class State {
        fun status(): DownloadStatus = update.status
        fun getStatus(): DownloadStatus = update.status
        fun description(): String? = update.downloadTitle ?: update.downloadGroupTitle ?: title
        fun error(): Throwable? = update.error
        fun preview(): String? = update.downloadThumb
        fun thumbnail(): String? = update.getThumbnailOrFile()
        fun fileExists(): Boolean = update.downloadFileExist
        fun downloaded(): Long = update.downloadedBytes
        fun total(): Long = update.totalSize
        fun eta(): Long = update.etaInMilliSeconds
        fun progress(): Float = update.downloadProgress
        fun bytesPerSecondSpeed(): Long = update.downloadedBytesPerSecond
    }

    inner class Info {
        val filePath: String get() = update.downloadFile
        val uri: Uri? get() = update.downloadFileUri
        val status: DownloadStatus get() = update.status
        var title: String?
            get() = this@DownloadItem.title
            set(value) { this@DownloadItem.title = value }
        var resolution: String?
            get() = this@DownloadItem.resolution
            set(value) { this@DownloadItem.resolution = value }
    }
}
