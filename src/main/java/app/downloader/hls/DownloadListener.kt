package app.downloader.hls

import android.net.Uri

/**
 * Callbacks keyed by download uid; deleteDownload calls onDelete on every registered listener
 * before the entry is removed.
 */
interface DownloadListener {
    fun onStart(downloadId: Int)
    fun onError(downloadId: Int,error: Throwable?)
    fun onCancel(downloadId: Int)
    fun onPause(downloadId: Int)
    fun onResume(downloadId: Int)
    fun onComplete(downloadId: Int)
    fun onWait(downloadId: Int)
    fun onDelete(downloadId: Int)
    fun onProgress(
        downloadId: Int,
        progress: Float,
        downloadedBytes: Long,
        totalSize: Long,
        bandwidth:Long,
        downloadedSegments:Long
    )

    fun onStop(downloadId: Int)
    fun onRetry(downloadId: Int)
    fun onQueue(downloadId: Int)
    fun onFileReady(downloadId: Int,uri: Uri,fileName: String)
}
