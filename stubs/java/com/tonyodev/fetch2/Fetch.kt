/*
 * Stand-in for the public API of the Fetch2 download library (com.tonyodev.fetch2), which no
 * registry serves: the Fetch interface and its configuration, requests, downloads, their status,
 * errors and listener. Only the members the app calls, written from its callers; the engine is
 * com.tonyodev.fetch2.fetch.FetchImpl.
 */
package com.tonyodev.fetch2

import android.content.Context
import android.net.Uri
import android.util.Log
import com.tonyodev.fetch2.fetch.FetchImpl
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2core.Func2
import com.tonyodev.fetch2core.StorageResolver
import com.tonyodev.fetch2core.isUriPath
import java.io.File

interface Fetch {
    val isClosed: Boolean

    fun enqueue(request: Request, func: Func<Request>? = null, func2: Func<Error>? = null): Fetch
    fun pause(id: Int): Fetch
    fun resume(id: Int): Fetch
    fun cancel(id: Int): Fetch
    fun remove(id: Int): Fetch
    fun remove(ids: List<Int>, func: Func<List<Download>>? = null, func2: Func<Error>? = null): Fetch
    fun delete(id: Int): Fetch
    fun delete(ids: List<Int>, func: Func<List<Download>>? = null, func2: Func<Error>? = null): Fetch

    /** Clears the auto-retry count; with retryDownload a failed or cancelled download is queued again. */
    fun resetAutoRetryAttempts(downloadId: Int, retryDownload: Boolean = true, func2: Func2<Download>? = null, func: Func<Error>? = null): Fetch
    fun renameCompletedDownloadFile(id: Int, newFileName: String, func: Func<Download>? = null, func2: Func<Error>? = null): Fetch
    fun replaceExtras(id: Int, extras: Extras, func: Func<Download>? = null, func2: Func<Error>? = null): Fetch
    fun getDownloads(func: Func<List<Download>>): Fetch

    /** Asks the server for the headers of url without downloading it. */
    fun getServerResponse(url: String, headers: Map<String, String>?, func: Func<Downloader.Response>, func2: Func<Error>?)
    fun setDownloadConcurrentLimit(downloadConcurrentLimit: Int): Fetch
    fun addListener(listener: FetchListener): Fetch
    fun close()

    companion object Impl {
        @JvmStatic
        fun getInstance(fetchConfiguration: FetchConfiguration): Fetch = FetchImpl(fetchConfiguration)
    }
}

class FetchConfiguration(
    val appContext: Context,
    val namespace: String,
    val concurrentLimit: Int,
    val progressReportingIntervalMillis: Long,
    val httpDownloader: Downloader,
    val globalNetworkType: NetworkType,
    val logger: FetchLogger,
    val autoStart: Boolean,
    val storageResolver: StorageResolver,
    val maxAutoRetryAttempts: Int,
)

class FetchLogger(var enabled: Boolean, var tag: String) {
    fun d(message: String) {
        if (enabled) Log.d(tag, message)
    }
}

interface FetchListener {
    fun onAdded(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onWaitingNetwork(download: Download)
    fun onCompleted(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onPaused(download: Download)
    fun onResumed(download: Download)
    fun onCancelled(download: Download)
    fun onRemoved(download: Download)
    fun onDeleted(download: Download)
}

abstract class AbstractFetchListener : FetchListener {
    override fun onAdded(download: Download) = Unit
    override fun onQueued(download: Download, waitingOnNetwork: Boolean) = Unit
    override fun onWaitingNetwork(download: Download) = Unit
    override fun onCompleted(download: Download) = Unit
    override fun onError(download: Download, error: Error, throwable: Throwable?) = Unit
    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) = Unit
    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) = Unit
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) = Unit
    override fun onPaused(download: Download) = Unit
    override fun onResumed(download: Download) = Unit
    override fun onCancelled(download: Download) = Unit
    override fun onRemoved(download: Download) = Unit
    override fun onDeleted(download: Download) = Unit
}

/** A download's state as the engine last saw it. */
interface Download {
    val id: Int
    val url: String
    val file: String
    val fileUri: Uri
    val status: Status
    val error: Error
    val downloaded: Long
    /** -1 while the size is unknown. */
    val total: Long
    val downloadedBytesPerSecond: Long
    val etaInMilliSeconds: Long
    val extras: Extras
    val created: Long
    val autoRetryAttempts: Int
    val request: Request
}

/** Declaration order gives the ordinals that callers map by position. */
enum class Status { NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED }

enum class Error {
    NONE, UNKNOWN, REQUEST_DOES_NOT_EXIST, ENQUEUE_NOT_SUCCESSFUL, REQUEST_NOT_SUCCESSFUL,
    FAILED_TO_RENAME_INCOMPLETE_DOWNLOAD_FILE, FAILED_TO_RENAME_FILE;

    /** The cause of the last report of this error. */
    @Volatile
    var throwable: Throwable? = null
}

enum class NetworkType { GLOBAL_OFF, ALL, WIFI_ONLY }

enum class Priority { LOW, NORMAL, HIGH }

/** A download to enqueue: url into file (a path or a Uri string); its id follows from both. */
open class Request(val url: String, val file: String) {
    val id: Int = url.hashCode() * 31 + file.hashCode()
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    var extras: Extras = Extras.emptyExtras
    val headers: MutableMap<String, String> = LinkedHashMap()

    val fileUri: Uri get() = if (isUriPath(file)) Uri.parse(file) else Uri.fromFile(File(file))

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }
}
