package app.downloader.hls

import android.net.Uri

/**
 * Callbacks keyed by download uid; deleteDownload calls onDeleted on every registered listener
 * before the entry is removed.
 */
interface DownloadListener {
    fun onAdded(downloadId: Int)
    fun onQueued(downloadId: Int)
    fun onStarted(downloadId: Int)
    fun onConnecting(downloadId: Int)
    fun onProgress(
        downloadId: Int,
        progress: Float,
        downloadedBytes: Long,
        totalSize: Long,
        downloadedBytesPerSecond: Long,
        etaInMilliSeconds: Long
    )

    fun onPaused(downloadId: Int)
    fun onCompleted(downloadId: Int, uri: Uri?, fileName: String?)
    fun onCancelling(downloadId: Int)
    fun onCancelled(downloadId: Int)
    fun onRemoved(downloadId: Int)
    fun onDeleted(downloadId: Int)
    fun onError(downloadId: Int, error: Throwable)
    fun onProcessing(downloadId: Int)
}
