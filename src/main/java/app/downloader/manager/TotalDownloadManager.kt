/*
 * Keeps one list of download rows and runs two engines behind it: Fetch for plain file downloads
 * and an HLS downloader for playlist downloads. The engine for a row is chosen by its URL, file
 * extension or MIME type. Repository calls look up rows by id in the shared downloads deque and
 * forward to one or both engines. Each engine reports back through its own listener object, whose
 * callbacks update the row's fields, pass the change through updateStatus to every
 * DownloadUpdateListener, and mostly call updateNotifications to rebuild the summary notification
 * and move DownloadService into or out of the foreground. onCreate must run first, since it sets
 * the context and HTTP client the lazily built engines need; after release, the next engine access
 * builds them again.
 */
package app.downloader.manager

import android.app.ActivityManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import app.di2.PreferencesCookieJar
import app.codec.TaskDispatcher
import app.downloader.hls.DownloadListener
import app.downloader.hls.FetchedCallbackAdapter
import app.downloader.hls.HlsFetch
import app.downloader.hls.PlaylistDownload
import app.downloader.hls.deleteDownload
import app.downloader.hls.deleteDownloads
import app.downloader.hls.mapDownloads
import app.downloader.hls.removeDownloads
import app.downloader.hls.renameCompletedDownloadFile
import app.storage.getExternalCacheRoots
import app.storage.getPathFromUri
import app.storage.getPersistedPermissions
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.code.app.downloader.manager.DownloadNotificationControlReceiver
import com.code.app.downloader.manager.DownloadService
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import com.bumptech.glide.request.RequestOptions
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.exception.FetchException
import com.tonyodev.fetch2.util.defaultLogger
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.MutableExtras
import com.tonyodev.fetch2core.isUriPath
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import dalraria.StorageManager2
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.Locale
import java.util.concurrent.LinkedBlockingDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Most public actions first call isActive and return without effect when it is false.
 */
class TotalDownloadManager : DownloadRepository {

    /**
     * Set by onCreate; engine builds, notifications and string lookups all read it, so no other
     * method may run before onCreate.
     */
    lateinit var context: Context
    /**
     * Built in onCreate with the cookie jar, user agent interceptor and hostname verifier;
     * getFetch hands it to the OkHttp downloader, so every plain download shares those settings.
     */
    lateinit var okHttpClient: OkHttpClient

    /**
     * Created on demand by getFetch and set back to null by release; a closed instance is replaced
     * on the next getFetch call.
     */
    private var fetch: Fetch? = null
    /**
     * Holds the shared HlsFetch instance once getHlsDownloader has initialised it; release empties
     * its lists and sets this back to null.
     */
    private var hlsDownloader: HlsFetch? = null
    /**
     * Chosen once by getFetch and kept across rebuilds; its path goes to the storage resolver of
     * every Fetch configuration.
     */
    var cacheDir: File? = null

    /**
     * Runs engine setup from onCreate and each submitDownload coroutine on the IO dispatcher.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Rows the manager knows about, looked up by downloadId. Rows are added in submitDownload and
     * dropped in removeDownload. The deque is thread-safe, so engine callbacks, coroutines and UI
     * calls can use it at once, and its iterators don't throw when it changes mid-loop.
     */
    val downloads = LinkedBlockingDeque<DownloadUpdate>()
    /** Rebuilds of [downloads] run one at a time, in the order they were asked for (LoadDownloadListJob). */
    val listLock = Mutex()
    /**
     * Guarded by synchronizing on the list itself; readers copy it first (see updateStatus), so a
     * listener can remove itself while being called.
     */
    val listeners = ArrayList<DownloadUpdateListener>()
    /**
     * Also keeps the last summary builder, which updateNotifications re-posts when the list
     * becomes empty.
     */
    val notificationHelper = DownloadNotifier()
    /**
     * Replaced as a whole by loadConfig; read for concurrency, notification, gallery sync, Wi-Fi
     * and folder choices.
     */
    var downloadConfig = DownloadConfig()

    /**
     * Sets up the HTTP client before launching setup, because getFetch reads okHttpClient. Engine
     * creation and the first full list load (page 0, Int.MAX_VALUE rows, no summary notification)
     * run on the IO scope, so this returns before the list is filled.
     */
    fun onCreate(context: Context) {
        this.context = context
        val cookieJar = PreferencesCookieJar(PreferenceManager.getDefaultSharedPreferences(context))
        val builder = OkHttpClient.Builder()
        builder.cookieJar(cookieJar)
        builder.addInterceptor(UserAgentInterceptor(context))
        builder.hostnameVerifier(DownloadHostnameVerifier(this))
        okHttpClient = builder.build()
        scope.launch {
            getFetch()
            getHlsDownloader()
            queryDownloads(false, 0, Int.MAX_VALUE, callback = DownloadListCallback())
        }
    }

    /**
     * Re-reads the stored config and pushes it into both engines. When notifications are now
     * turned off, the summary notification (id 3495) is also cancelled.
     */
    override fun onConfigChanged() {
        loadConfig()
        applySettings()
        if (!downloadConfig.showNotification) {
            NotificationManagerCompat.from(context).cancel(3495)
        }
    }

    /**
     * Same as onConfigChanged, but a summary notification already shown stays in place.
     */
    override fun reloadConfig() {
        loadConfig()
        applySettings()
    }

    /**
     * Takes down both engines and every listener. Fetch is only closed when one was built, so
     * release never creates an engine just to close it. The HLS side flushes, drops its listeners
     * and rows, then cancels and forgets each task. Both fields end as null, so the next getFetch
     * or getHlsDownloader builds fresh engines.
     */
    fun release() {
        NotificationManagerCompat.from(context).cancel(3495)
        if (fetch != null) {
            getFetch().close()
        }
        if (hlsDownloader != null) {
            val d = getHlsDownloader()
            // Pending row changes are written before the rows are cleared below.
            d.flushUpdates(null)
            d.listeners.clear()
            d.entities.clear()
            for (r in d.tasks) {
                r.cancel()
            }
            d.tasks.clear()
        }
        synchronized(listeners) { listeners.clear() }
        fetch = null
        hlsDownloader = null
    }

    /**
     * Pushes the configured concurrency limit to Fetch. The HLS downloader gets a limit of 3
     * whatever the config says, and is then asked to start its queued tasks.
     */
    fun applySettings() {
        if (!isActive()) return
        getFetch().setDownloadConcurrentLimit(downloadConfig.maxConcurrentDownloads)
        val downloader = getHlsDownloader()
        downloader.maxConcurrentDownloads = 3
        downloader.startQueued()
    }

    /**
     * Collects every listed id and passes the whole batch to removeDownloads, which calls remove
     * on both engines.
     */
    override fun removeAll() {
        if (!isActive()) return
        val c = ArrayList<Int>(downloads.size)
        for (downloadUpdate in downloads) {
            c.add(downloadUpdate.downloadId)
        }
        removeDownloads(c)
    }

    /**
     * Every listed id is cancelled in Fetch. When the HLS downloader also has a task with that id,
     * that task is cancelled too.
     */
    override fun cancelAll() {
        if (!isActive()) return
        for (downloadUpdate in downloads) {
            getFetch().cancel(downloadUpdate.downloadId)
            val d = getHlsDownloader()
            val id = downloadUpdate.downloadId
            val r = d.tasks.firstOrNull { it.downloadId == id }
            r?.cancel()
        }
    }

    /**
     * Same as removeAll, but the batch goes through deleteDownloads.
     */
    override fun deleteAll() {
        if (!isActive()) return
        val c = ArrayList<Int>(downloads.size)
        for (downloadUpdate in downloads) {
            c.add(downloadUpdate.downloadId)
        }
        deleteDownloads(c)
    }

    /**
     * Each id goes through retry, which picks the engine per row.
     */
    override fun retryDownloads(list: List<Int>) {
        if (!isActive()) return
        for (id in list) {
            retry(id)
        }
    }

    /**
     * Retries every listed row, whatever its current status.
     */
    override fun retryAll() {
        if (!isActive()) return
        for (downloadUpdate in downloads) {
            retry(downloadUpdate.downloadId)
        }
    }

    /**
     * Each id goes through pause, so completed rows only have their status announced again.
     */
    override fun pauseDownloads(list: List<Int>) {
        if (!isActive()) return
        for (id in list) {
            pause(id)
        }
    }

    /**
     * Each id goes through resume, so completed rows only have their status announced again.
     */
    override fun resumeDownloads(list: List<Int>) {
        if (!isActive()) return
        for (id in list) {
            resume(id)
        }
    }

    override fun pauseAll() {
        if (!isActive()) return
        for (downloadUpdate in downloads) {
            pause(downloadUpdate.downloadId)
        }
    }

    override fun resumeAll() {
        if (!isActive()) return
        for (downloadUpdate in downloads) {
            resume(downloadUpdate.downloadId)
        }
    }

    /**
     * Removes the ids from Fetch at once and from the HLS downloader in a coroutine on its own
     * scope, so the HLS removal may finish after this returns. Per-id notifications are cancelled
     * here. List rows are dropped later, when an engine's onRemoved callback reaches
     * removeDownload.
     */
    override fun removeDownloads(list: List<Int>) {
        if (!isActive()) return
        getFetch().remove(list)
        val d = getHlsDownloader()
        d.scope.launch {
            d.removeDownloads(list)
        }
        for (id in list) {
            NotificationManagerCompat.from(context).cancel(id)
        }
    }

    /**
     * Same shape as removeDownloads but calls delete. Here the HLS side is launched first, and it
     * still runs asynchronously.
     */
    override fun deleteDownloads(list: List<Int>) {
        if (!isActive()) return
        val d = getHlsDownloader()
        d.scope.launch {
            d.deleteDownloads(list)
        }
        getFetch().delete(list)
        for (id in list) {
            NotificationManagerCompat.from(context).cancel(id)
        }
    }

    /**
     * Only ids present in the list are acted on. Both engines are told, because the row's type
     * isn't checked here, and the HLS removal runs on the calling thread.
     */
    override fun remove(id: Int) {
        if (!isActive()) return
        val d = findDownload(id) ?: return
        getFetch().remove(d.downloadId)
        getHlsDownloader().remove(d.downloadId)
        NotificationManagerCompat.from(context).cancel(id)
    }

    /**
     * Like remove, but the HLS delete runs in a coroutine on the HLS downloader's scope.
     */
    override fun delete(id: Int) {
        if (!isActive()) return
        val d = findDownload(id) ?: return
        getFetch().delete(d.downloadId)
        val downloader = getHlsDownloader()
        val downloadId = d.downloadId
        downloader.scope.launch {
            downloader.deleteDownload(downloadId)
        }
        NotificationManagerCompat.from(context).cancel(id)
    }

    /**
     * Linear scan of the deque by downloadId; returns the first match or null.
     */
    fun findDownload(id: Int): DownloadUpdate? {
        return downloads.firstOrNull { it.downloadId == id }
    }

    /**
     * HLS rows, found by isM3u8Download, are re-enqueued by id in the HLS downloader and their
     * notification is cancelled. Any other id, including one not in the list (d is null), goes to
     * Fetch, which resets its auto-retry count with the holder as callback.
     */
    override fun retry(id: Int) {
        if (!isActive()) return
        val d = findDownload(id)
        if (d != null && isM3u8Download(d)) {
            val downloader = getHlsDownloader()
            val onResult: (Throwable?) -> Unit = { error ->
                if (error == null) {
                    NotificationManagerCompat.from(context).cancel(id)
                } else {
                    updateStatus(DownloadStatus.ERROR, d)
                }
            }
            downloader.enqueueById(id)
            onResult(null)
        } else {
            getFetch().resetAutoRetryAttempts(id, true, DownloadUpdateHolder(this, id, d))
        }
    }

    /**
     * Renames a completed download's file to s. For an HLS row, only a completed HLS entity whose
     * file still exists is renamed, in the HLS scope; otherwise the method returns without calling
     * callback. For a Fetch row only the name part of s is passed: s = "/a/b/new.mp4" renames the
     * file to "new.mp4", while the full s still goes to the success handler.
     */
    override fun rename(id: Int, s: String, callback: (DownloadUpdate, DownloadUpdate?) -> Unit) {
        if (!isActive()) return
        val d = findDownload(id) ?: return
        val path = d.downloadFile
        if (isM3u8Download(d)) {
            val d2 = getHlsDownloader()
            val renameCallback = RenameFileCallback(callback, d, this, id, s, path)
            val c2 = d2.entities.firstOrNull { it.uid == id && it.getStatus() == DownloadStatus.COMPLETED }
            if (c2 != null) {
                val file = File(c2.downloadFile)
                if (file.exists()) {
                    d2.scope.launch {
                        d2.renameCompletedDownloadFile(s, c2, renameCallback, file)
                    }
                    return
                }
            }
            return
        }
        val name = File(s).name
        getFetch().renameCompletedDownloadFile(
            id,
            name,
            DownloadRenameHandler(name, s, this, path, callback, d, id),
            RenameFailureHandler(callback, d, this, id, s)
        )
    }

    @Synchronized
    fun getFetch(): Fetch {
        val f = fetch
        if (f == null || f.isClosed) {
            loadConfig()
            // The cache directory is picked once. First choice is an external cache dir whose path
            // isn't under primary external storage, then the first entry of externalCacheDirs,
            // then internal cache when that entry is null or the array is empty. Example: with
            // primary "/storage/emulated/0" and dirs [under /storage/emulated/0, under
            // /storage/ABCD], the second one is chosen.
            if (cacheDir == null) {
                val primaryStorage = Environment.getExternalStorageDirectory().absolutePath
                val cacheDirs = context.externalCacheDirs
                var checkFree = cacheDirs.firstOrNull { it != null && !it.absolutePath.startsWith(primaryStorage) }
                if (checkFree == null) {
                    checkFree = if (cacheDirs.isEmpty()) null else cacheDirs[0]
                    if (checkFree == null) {
                        checkFree = context.cacheDir
                    }
                }
                cacheDir = checkFree
            }
            val appContext = context.applicationContext
            // GLOBAL_OFF leaves the network type to each request; submitDownload sets it from
            // useWifiOnly.
            val networkType = NetworkType.GLOBAL_OFF
            val logger = defaultLogger
            // Parallel mode fetches a file in several parts at once; sequential mode fetches it in
            // one stream.
            val downloaderType = if (downloadConfig.downloadFileParallel) Downloader.FileDownloaderType.PARALLEL else Downloader.FileDownloaderType.SEQUENTIAL
            val httpDownloader = OkHttpDownloader(okHttpClient, downloaderType)
            val maxConcurrent = downloadConfig.maxConcurrentDownloads
            // A negative limit from the config makes the build throw FetchException, which reaches
            // whoever called getFetch, isActive included.
            if (maxConcurrent < 0) {
                throw FetchException("Concurrent limit cannot be less than 0")
            }
            val path = cacheDir!!.absolutePath
            val storageResolver = ContentDataSourceFactory(context, path)
            // Logging is switched off, and the default tag replaced, before the logger goes into
            // the configuration.
            logger.enabled = false
            if (logger.tag == "fetch2") {
                logger.tag = "LibGlobalFetchLib"
            }
            val configuration = FetchConfiguration(
                appContext, "LibGlobalFetchLib", maxConcurrent, 2000L, httpDownloader, networkType, logger, true, storageResolver, 3
            )
            // fetchListener is attached to each new instance; a closed instance is simply dropped
            // when replaced.
            val created = Fetch.getInstance(configuration)
            fetch = created
            created.addListener(fetchListener)
        }
        return fetch!!
    }

    /**
     * Initialises the shared HlsFetch singleton on first use after start or release, with a fixed
     * limit of 3 and its queued tasks started. hlsListener is only added when absent, so
     * initialising again after release doesn't register it twice.
     */
    @Synchronized
    fun getHlsDownloader(): HlsFetch {
        if (hlsDownloader == null) {
            val hlsFetch = HlsFetch.instance
            hlsFetch.init(context)
            hlsFetch.maxConcurrentDownloads = 3
            hlsFetch.startQueued()
            if (!hlsFetch.listeners.contains(hlsListener)) {
                hlsFetch.listeners.add(hlsListener)
            }
            hlsDownloader = hlsFetch
        }
        return hlsDownloader!!
    }

    /**
     * Goes through getFetch, which builds an instance when none exists or the current one is
     * closed, so a call after release starts a new Fetch.
     */
    fun isActive(): Boolean {
        return !getFetch().isClosed
    }

    /**
     * Maps Fetch callbacks onto the list row with the same id. Events for ids not in the list are
     * ignored, except that errors are still logged.
     */
    val fetchListener = object : AbstractFetchListener() {
        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            val d = findDownload(download.id)
            if (d != null) {
                d.error = throwable
                updateStatus(DownloadStatus.ERROR, d)
                // The failure notification appears only once the download's auto-retry count
                // reaches 3; earlier failures just mark the row as ERROR.
                if (download.autoRetryAttempts >= 3) {
                    notificationHelper.showFailedNotification(context, downloadConfig, d)
                    updateNotifications()
                }
            }
            timber.log.Timber.e(throwable)
            timber.log.Timber.d("Retry attempted %d, %s", download.autoRetryAttempts, download.url)
        }

        override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
            // no-op
        }

        // Progress is a fraction from 0 to 1: 250 of 1000 bytes gives 0.25. When the total is
        // unknown (0 or less), the previous fraction is kept instead of dividing by it.
        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            val d = findDownload(download.id) ?: return
            d.changed = true
            d.etaInMilliSeconds = etaInMilliSeconds
            d.downloadedBytes = download.downloaded
            d.downloadedBytesPerSecond = downloadedBytesPerSecond
            d.totalSize = download.total
            if (d.totalSize > 0) d.downloadProgress = (d.downloadedBytes * 1.0f) / d.totalSize
            updateStatus(DownloadStatus.DOWNLOADING, d)
            updateNotifications()
        }

        override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
            val downloadUpdate = findDownload(download.id) ?: return
            downloadUpdate.totalSize = download.total
            downloadUpdate.downloadedBytes = download.downloaded
            // The row's file path is refreshed from the Fetch download through resolveFilePath.
            downloadUpdate.downloadFile = resolveFilePath(download)
            updateStatus(DownloadStatus.STARTED, downloadUpdate)
            updateNotifications()
        }

        override fun onRemoved(download: Download) {
            removeDownload(download.id, DownloadStatus.REMOVED)
        }

        override fun onAdded(download: Download) {
            val downloadUpdate = findDownload(download.id) ?: return
            updateStatus(DownloadStatus.ADDED, downloadUpdate)
            updateNotifications()
        }

        override fun onCancelled(download: Download) {
            val downloadUpdate = findDownload(download.id) ?: return
            updateStatus(DownloadStatus.CANCELLED, downloadUpdate)
            updateNotifications()
        }

        override fun onWaitingNetwork(download: Download) {
            val downloadUpdate = findDownload(download.id) ?: return
            updateStatus(DownloadStatus.CONNECTING, downloadUpdate)
        }

        // When Fetch queues a download that waits for network, listeners get QUEUED and then
        // CONNECTING, in that order.
        override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
            val downloadUpdate = findDownload(download.id) ?: return
            downloadUpdate.totalSize = download.total
            downloadUpdate.downloadedBytes = download.downloaded
            updateStatus(DownloadStatus.QUEUED, downloadUpdate)
            if (waitingOnNetwork) {
                updateStatus(DownloadStatus.CONNECTING, downloadUpdate)
            }
            updateNotifications()
        }

        override fun onDeleted(download: Download) {
            removeDownload(download.id, DownloadStatus.DELETED)
        }

        override fun onPaused(download: Download) {
            val downloadUpdate = findDownload(download.id) ?: return
            updateStatus(DownloadStatus.PAUSED, downloadUpdate)
            updateNotifications()
        }

        override fun onCompleted(download: Download) {
            val d = findDownload(download.id) ?: return
            d.totalSize = download.total
            d.downloadedBytes = download.downloaded
            // The completion carries the full size, which the last progress tick may not have.
            if (d.totalSize > 0) d.downloadProgress = (d.downloadedBytes * 1.0f) / d.totalSize
            d.downloadFile = resolveFilePath(download)
            onDownloadComplete(d)
        }

        // A resumed download shows as QUEUED until Fetch reports it started or in progress.
        override fun onResumed(download: Download) {
            val downloadUpdate = findDownload(download.id) ?: return
            updateStatus(DownloadStatus.QUEUED, downloadUpdate)
            updateNotifications()
        }
    }

    /**
     * Shared end of a remove or delete from either engine. It drops the row from the list,
     * announces the final status, re-queries the full list for SummaryRefreshAction, and asks the
     * media scanner to rescan the file's path. An id not in the list is ignored, so a second
     * callback for the same id does nothing.
     */
    fun removeDownload(id: Int, status: DownloadStatus) {
        val d = findDownload(id) ?: return
        downloads.remove(d)
        updateStatus(status, d)
        queryDownloads(downloadConfig.showNotification, 0, Int.MAX_VALUE, callback = SummaryRefreshAction(this))
        val path = d.downloadFile
        MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ -> }
    }

    /**
     * Same mapping as fetchListener for the HLS downloader, keyed by the HLS id. Unlike the Fetch
     * side, every HLS error shows the failure notification at once.
     */
    val hlsListener = object : DownloadListener {
        override fun onCancelled(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            updateStatus(DownloadStatus.CANCELLED, downloadUpdate)
            updateNotifications()
        }

        override fun onError(id: Int, error: Throwable) {
            val downloadUpdate = findDownload(id)
            if (downloadUpdate != null) {
                downloadUpdate.error = error
                updateStatus(DownloadStatus.ERROR, downloadUpdate)
                notificationHelper.showFailedNotification(context, downloadConfig, downloadUpdate)
                updateNotifications()
            }
            timber.log.Timber.e(error)
        }

        override fun onProcessing(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            updateStatus(DownloadStatus.PROCESSING, downloadUpdate)
            updateNotifications()
        }

        override fun onConnecting(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            downloadUpdate.changed = true
            updateStatus(DownloadStatus.CONNECTING, downloadUpdate)
            updateNotifications()
        }

        override fun onRemoved(id: Int) {
            removeDownload(id, DownloadStatus.REMOVED)
        }

        override fun onPaused(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            updateStatus(DownloadStatus.PAUSED, downloadUpdate)
            updateNotifications()
        }

        override fun onCancelling(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            updateStatus(DownloadStatus.CANCELLING, downloadUpdate)
            updateNotifications()
        }

        override fun onDeleted(id: Int) {
            removeDownload(id, DownloadStatus.DELETED)
        }

        // The HLS downloader supplies the fraction itself, so it is stored as given rather than
        // derived from the byte counts.
        override fun onProgress(id: Int, percentage: Float, downloadedBytes: Long, totalBytes: Long, downloadedBytesPerSecond: Long, etaInMilliSeconds: Long) {
            val downloadUpdate = findDownload(id) ?: return
            downloadUpdate.changed = true
            downloadUpdate.downloadedBytes = downloadedBytes
            downloadUpdate.downloadedBytesPerSecond = downloadedBytesPerSecond
            downloadUpdate.totalSize = totalBytes
            downloadUpdate.downloadProgress = percentage
            downloadUpdate.etaInMilliSeconds = etaInMilliSeconds
            updateStatus(DownloadStatus.DOWNLOADING, downloadUpdate)
            updateNotifications()
        }

        override fun onQueued(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            updateStatus(DownloadStatus.QUEUED, downloadUpdate)
            updateNotifications()
        }

        override fun onAdded(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            updateStatus(DownloadStatus.ADDED, downloadUpdate)
            updateNotifications()
        }

        override fun onStarted(id: Int) {
            val downloadUpdate = findDownload(id) ?: return
            downloadUpdate.changed = true
            updateStatus(DownloadStatus.STARTED, downloadUpdate)
            updateNotifications()
        }

        // The uri and path are only replaced when the HLS side supplies them, so a null uri or an
        // empty path keeps what submitDownload stored.
        override fun onCompleted(id: Int, uriPath: Uri?, s: String?) {
            val downloadUpdate = findDownload(id) ?: return
            if (uriPath != null) {
                downloadUpdate.downloadFileUri = uriPath
            }
            if (!s.isNullOrEmpty()) {
                downloadUpdate.downloadFile = s
            }
            onDownloadComplete(downloadUpdate)
        }
    }

    /**
     * A missing MIME type counts as empty, so the check then rests on the URL or the file
     * extension.
     */
    fun isM3u8Download(d: DownloadUpdate): Boolean {
        val m = d.downloadMimeType ?: ""
        return isM3u8Url(d.downloadUrl, d.downloadFile, m)
    }

    /**
     * Takes the extension from the file name guessed from the URL, or from path when that gives
     * none. It also accepts the two HLS MIME strings, compared case-sensitively as written. For
     * example, mime "application/x-mpegURL" gives true whatever the extensions are, while an
     * extension written "M3U8" in capitals doesn't match.
     */
    fun isM3u8Url(url: String, path: String, mime: String): Boolean {
        var ext: String? = null
        val guessName = URLUtil.guessFileName(url, null, null)
        if (guessName != null) {
            ext = File(guessName).extension
        }
        if (ext == null || ext.isEmpty()) {
            ext = File(path).extension
        }
        return ext == "m3u8" || mime == "vnd.apple.mpegURL" || mime == "application/x-mpegURL"
    }

    /**
     * A plain, existing file path from Fetch is returned as is. Otherwise the path is rebuilt from
     * the extras written in submitDownload. Example: folder extra "/storage/x/App/clip.mp4" has an
     * extension and is returned whole; a folder extra "/storage/x/App" that is a directory, with
     * title "clip.mp4", gives "/storage/x/App/clip.mp4".
     */
    fun resolveFilePath(download: Download): String {
        if (!isUriPath(download.file) && download.fileUri.scheme != "content" && File(download.file).exists()) {
            return download.file
        }
        val fileFolder = download.extras.getString("data_file_folder_path", "")
        val fileTitle = download.extras.getString("data_title", "")
        val file = File(fileFolder)
        return if (file.isFile || !file.extension.isEmpty()) {
            file.absolutePath
        } else {
            File(fileFolder, fileTitle).absolutePath
        }
    }

    /**
     * Reads the stored config file. getFetch calls this before each build, and onConfigChanged and
     * reloadConfig call it before applySettings.
     */
    fun loadConfig() {
        val configFile = DownloadConfigStore.getConfigFile(context)
        downloadConfig = DownloadConfigStore.loadConfig(configFile)
    }

    /**
     * Sets the status and passes the row, with a null second argument, to each listener. While
     * isActive is false nothing happens, not even the status change. Listeners are copied under
     * the lock and called outside it, so one may add or remove listeners during onUpdate.
     */
    fun updateStatus(status: DownloadStatus, d: DownloadUpdate) {
        if (isActive()) {
            d.status = status
            for (listener in synchronized(listeners) { listeners.toList() }) {
                listener.onUpdate(d, null)
            }
        }
    }

    /**
     * The status is set directly before updateStatus, so the row reads COMPLETED even when
     * updateStatus skips its work. The gallery scan follows syncGallery. The completion
     * notification shows only when both notification flags are on; its image is loaded by Glide
     * from the downloaded file and handed to NotificationIconTarget. Its width is 3/2 of the cover
     * height: a height of 200 px gives 200 / 2 * 3 = 300 px, and integer division drops the half
     * on odd heights (201 also gives 300).
     */
    fun onDownloadComplete(d: DownloadUpdate) {
        val status = DownloadStatus.COMPLETED
        d.status = status
        updateStatus(status, d)
        if (downloadConfig.syncGallery) {
            val path = d.downloadFile
            MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ -> }
        }
        val ctx = context
        val config = downloadConfig
        if (config.showNotification && config.showNotificationCompleted) {
            val height = ctx.resources.getDimensionPixelSize(R.dimen.collection_cover_height)
            val width = height / 2 * 3
            val title = ctx.getString(R.string.title_download_complete)
            val fileName = d.downloadTitle ?: ""
            val request = Glide.with(ctx).load(d.downloadFile).apply(RequestOptions().centerCrop())
            request.into(NotificationIconTarget(width, height, notificationHelper, ctx, config, d, title, fileName))
        }
        queryDownloads(downloadConfig.showNotification, 0, Int.MAX_VALUE, callback = DownloadSummaryRefreshAction(this))
    }

    /**
     * Rebuilds the single summary notification (id 3495) from a snapshot of the list, then moves
     * DownloadService into or out of the foreground. An empty list re-posts the last summary as
     * dismissible and not ongoing, or posts nothing if no summary was ever built.
     */
    fun updateNotifications() {
        val list = downloads.toList()
        val notifier = notificationHelper
        val ctx = context
        val config = downloadConfig
        val foregroundNotification: Pair<Int, Notification>?
        if (list.isEmpty()) {
            val summaryBuilder = notifier.summaryBuilder
            if (summaryBuilder != null) {
                summaryBuilder.setAutoCancel(true)
                summaryBuilder.setOngoing(false)
                NotificationManagerCompat.from(ctx).notify(3495, notifier.summaryBuilder!!.build())
            }
            foregroundNotification = null
        } else {
            // Buckets here only take QUEUED, DOWNLOADING, PAUSED and ERROR; STARTED and CONNECTING
            // rows add to the total and the bytes but to no bucket. Example: rows [DOWNLOADING
            // 300/1000, QUEUED 0/500] give total 2, queued 1, downloading 1 and bytes 300 / 1500.
            val total = list.size
            var downloading = 0
            var bytesDownloaded = 0L
            var bytesTotal = 0L
            var queued = 0
            var paused = 0
            var error = 0
            for (d in list) {
                bytesDownloaded += d.downloadedBytes
                bytesTotal += d.totalSize
                when (d.status) {
                    DownloadStatus.QUEUED -> queued++
                    DownloadStatus.DOWNLOADING -> downloading++
                    DownloadStatus.PAUSED -> paused++
                    DownloadStatus.ERROR -> error++
                    else -> Unit
                }
            }
            val ongoing = downloading > 0
            // With no known total, the size part of the message is an empty string.
            val downloadSize = if (bytesTotal <= 0L) {
                ""
            } else {
                String.format(Locale.US, "%s / %s", AppUtils.formatFileSize(bytesDownloaded), AppUtils.formatFileSize(bytesTotal))
            }
            val message = ctx.getString(R.string.message_download_summary, total, queued, paused, downloading, error, downloadSize)
            val title = ctx.getString(R.string.title_notification_download_status)
            val builder = notifier.createNotification(
                ctx, config, ongoing, title, message, false, null, null,
                notifier.createListIntent(ctx), "download_summary"
            )
            // Progress is out of 1000: 300 of 1500 bytes gives 300 * 1000 / 1500 = 200.
            builder.setProgress(1000, ((bytesDownloaded * 1000).toDouble() / bytesTotal).toInt(), false)
            val sdk = Build.VERSION.SDK_INT
            val pauseTitle = ctx.getString(R.string.btn_pause_all)
            // Pause all and resume all are broadcasts to DownloadNotificationControlReceiver. Both
            // use request code 0 but different actions, so each keeps its own PendingIntent.
            val pauseIntent = Intent("download_action_pause_all")
            pauseIntent.setClass(ctx, DownloadNotificationControlReceiver::class.java)
            val pauseBroadcast = PendingIntent.getBroadcast(ctx, 0, pauseIntent, if (sdk >= 31) 67108864 else 0)
            builder.addAction(R.drawable.ic_pause_20px, pauseTitle, pauseBroadcast)
            val resumeTitle = ctx.getString(R.string.btn_resume_all)
            val resumeIntent = Intent("download_action_resume_all")
            resumeIntent.setClass(ctx, DownloadNotificationControlReceiver::class.java)
            val resumeBroadcast = PendingIntent.getBroadcast(ctx, 0, resumeIntent, if (sdk < 31) 0 else 67108864)
            builder.addAction(R.drawable.ic_download_black_20dp, resumeTitle, resumeBroadcast)
            val notification = builder.build()
            NotificationManagerCompat.from(ctx).notify(3495, notification)
            // The builder is kept so the empty-list branch can re-post this summary later.
            notifier.summaryBuilder = builder
            foregroundNotification = Pair(3495, notification)
        }
        // Foreground state follows getSummary, which also counts STARTED and CONNECTING as
        // downloading. A download that is only connecting therefore keeps the service in the
        // foreground, even though the notification's own count doesn't show it as downloading.
        if (getSummary(downloads.toList()).downloading > 0 && foregroundNotification != null) {
            val service = DownloadService.instance
            if (service != null) {
                val notificationId = foregroundNotification.first
                val notification = foregroundNotification.second
                // The process is found by pid among running app processes; if it isn't listed,
                // isForeground stays false and startForeground is called.
                val activityManager = service.getSystemService("activity") as ActivityManager
                val processInfo = activityManager.runningAppProcesses.firstOrNull { it.pid == Process.myPid() }
                // Checks whether the service already runs in the foreground
                var isForeground = false
                if (processInfo != null) {
                    try {
                        // Below API 23 the running-service list decides; from API 23 on, the
                        // process importance value is compared with 125.
                        if (Build.VERSION.SDK_INT < 23) {
                            val name = DownloadService::class.java.name
                            val services = (service.getSystemService("activity") as ActivityManager)
                                .getRunningServices(Int.MAX_VALUE)
                            isForeground = services.any { it.service.className == name && it.foreground }
                        } else {
                            isForeground = processInfo.importance <= 125
                        }
                    } catch (e: Throwable) {
                        timber.log.Timber.e(e)
                    }
                }
                // When not yet in the foreground, the service is promoted with the summary
                // notification and takes its locks, then the method returns. A throw from either
                // call is only logged.
                if (!isForeground) {
                    try {
                        service.startForeground(notificationId, notification)
                        service.acquireLocks()
                        timber.log.Timber.d("DownloadService start foreground")
                    } catch (e: Throwable) {
                        timber.log.Timber.e(e)
                    }
                    return
                }
                // Already in the foreground: only the locks are taken again.
                service.acquireLocks()
            }
        } else {
            // With nothing downloading, or an empty list, the service leaves the foreground but
            // keeps its notification (stopForeground(false)) and releases its locks.
            val service = DownloadService.instance
            if (service != null) {
                service.stopForeground(false)
                service.releaseLocks()
                timber.log.Timber.d("DownloadService stop foreground")
            }
        }
    }

    /**
     * Loads a page of rows from both engines: first the HLS rows through mapDownloads, then
     * Fetch's downloads. SortedHlsDownloadConsumer gets both, together with the sort, page,
     * filters and callback. If anything throws, the callback gets a copy of the current list and
     * its summary instead. When the manager is inactive, or inactive by the time the HLS rows
     * arrive, callback is never called.
     */
    fun queryDownloads(
        showSummary: Boolean,
        page: Int,
        pageSize: Int = 20,
        sort: SortOrder = SortOrder.CREATED_DESC,
        filterByStatus: DownloadStatus = DownloadStatus.UNKNOWN,
        filterByType: Int = -1,
        callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)? = null,
    ) {
        if (!isActive()) return
        val downloader = getHlsDownloader()
        downloader.mapDownloads { hlsDownloads ->
            try {
                if (isActive()) {
                    getFetch().getDownloads(
                        SortedHlsDownloadConsumer(
                            this, showSummary, sort, page, pageSize, callback, hlsDownloads, filterByStatus, filterByType
                        )
                    )
                }
            } catch (e2: Throwable) {
                timber.log.Timber.e(e2)
                callback?.invoke(downloads.toList(), getSummary(null))
            }
        }
    }

    /**
     * A null list means the live list. STARTED, CONNECTING and DOWNLOADING all count as
     * downloading. Example: [QUEUED, CONNECTING, PAUSED, COMPLETED] gives 4 total, 1 queued, 1
     * downloading, 1 paused and 0 errors; the COMPLETED row only adds to the total and the byte
     * sums.
     */
    override fun getSummary(list: List<DownloadUpdate>?): DownloadSummary {
        val realList: Collection<DownloadUpdate> = list ?: downloads
        var bytesTotal = 0L
        var bytesDownloaded = 0L
        var queued = 0
        var downloading = 0
        var paused = 0
        var error = 0
        for (d in realList) {
            bytesDownloaded += d.downloadedBytes
            bytesTotal += d.totalSize
            when (d.status) {
                DownloadStatus.QUEUED -> queued++
                DownloadStatus.STARTED,
                DownloadStatus.CONNECTING,
                DownloadStatus.DOWNLOADING -> downloading++
                DownloadStatus.PAUSED -> paused++
                DownloadStatus.ERROR -> error++
                else -> Unit
            }
        }
        return DownloadSummary(realList.size, queued, paused, downloading, error, bytesDownloaded, bytesTotal)
    }

    /**
     * Turns each DownloadData into a new row and starts it in one of three ways. An empty URL
     * marks the row ERROR and skips it, so that row never reaches the list. If the target file has
     * no extension, the server is asked for its response headers first and DownloadResultCallback
     * takes over. Otherwise submitDownload runs at once, with the title and MIME type as the
     * remote name and type.
     */
    override fun enqueue(list: List<DownloadData>) {
        for (item in list) {
            val update = DownloadUpdate()
            update.downloadUrl = item.downloadUrl
            update.downloadUid = item.dataUid
            update.downloadTitle = item.title
            update.downloadThumb = item.thumb
            update.downloadGroupUid = item.dataGroupUid
            update.downloadGroupTitle = item.dataGroupTitle
            update.downloadOriginalUrl = item.downloadOriginalUrl
            update.downloadMimeType = item.mimeType
            update.metadata = item.metadata
            update.headers = item.headers
            update.isVideo = item.isVideo
            update.isImage = item.isImage
            update.sourceName = item.sourceName
            update.authorName = item.authorName
            update.authorUrl = item.authorUrl
            update.sourceUrl = item.sourceUrl
            update.audio = item.audio
            update.mediaId = item.mediaId
            update.mediaUrl = item.mediaUrl
            update.changed = true
            if (TextUtils.isEmpty(item.downloadUrl)) {
                update.error = Exception("Invalid url")
                updateStatus(DownloadStatus.ERROR, update)
                continue
            }
            if (File(item.downloadFile).extension.isEmpty()) {
                val headers = item.headers
                val url = update.downloadUrl
                val handler = DownloadResultCallback(this, update, item)
                // Both lambdas feed the same handler: success passes the headers and content
                // length with no error; failure passes null headers, 0 and the throwable.
                getFetch().getServerResponse(url, headers, { handler(it.responseHeaders, it.contentLength, null) }, { handler(null, 0L, it.throwable) })
                continue
            }
            val execName = update.downloadTitle ?: ""
            val mimeType = update.downloadMimeType ?: ""
            submitDownload(update, item, execName, mimeType)
        }
    }

    /**
     * A completed row isn't paused; its COMPLETED status is only announced again. Otherwise Fetch
     * pauses the id. When the HLS downloader has a task with that id, each HLS listener hears of
     * it by the task's status: an active task (STARTED, CONNECTING, DOWNLOADING) is cancelled,
     * other known states are reported again, and any remaining status is reported as paused.
     */
    override fun pause(id: Int) {
        if (!isActive()) return
        val d = findDownload(id) ?: return
        val completed = DownloadStatus.COMPLETED
        if (d.status != completed) {
            getFetch().pause(d.downloadId)
            val downloader = getHlsDownloader()
            val r = downloader.tasks.firstOrNull { it.downloadId == id }
            if (r != null) {
                for (downloadListener in downloader.listeners) {
                    when (r.status) {
                        DownloadStatus.COMPLETED -> downloadListener.onCompleted(id, null, null)
                        DownloadStatus.STARTED,
                        DownloadStatus.CONNECTING,
                        DownloadStatus.DOWNLOADING -> r.cancel()
                        DownloadStatus.ERROR -> downloadListener.onError(id, Exception("Unknown error"))
                        DownloadStatus.ADDED -> downloadListener.onAdded(id)
                        DownloadStatus.QUEUED -> downloadListener.onQueued(id)
                        DownloadStatus.CANCELLED -> downloadListener.onCancelled(id)
                        DownloadStatus.DELETED -> downloadListener.onDeleted(id)
                        DownloadStatus.REMOVED -> downloadListener.onRemoved(id)
                        else -> downloadListener.onPaused(id)
                    }
                }
            }
            return
        }
        updateStatus(completed, d)
    }

    /**
     * Completed rows are only announced again; otherwise both engines get the id, so whichever
     * engine holds the row resumes it.
     */
    override fun resume(id: Int) {
        if (!isActive()) return
        val d = findDownload(id) ?: return
        val completed = DownloadStatus.COMPLETED
        if (d.status == completed) {
            updateStatus(completed, d)
        } else {
            getFetch().resume(d.downloadId)
            getHlsDownloader().enqueueById(d.downloadId)
        }
    }

    /**
     * Answers callback with file details for url. For an HLS URL, where only the URL's extension
     * counts because path and MIME are empty, the playlist is fetched through a task with id -1.
     * Any other URL gets a server response request, which FileInfoBuilder turns into the callback.
     * In the HLS branch, URL(url) throws for a malformed URL.
     */
    override fun getFileInfo(title: String, url: String, callback: (FileInfo?, Throwable?) -> Unit) {
        if (isM3u8Url(url, "", "")) {
            val d = getHlsDownloader()
            val fileInfoCallback = FileInfoCallback(callback, title)
            // The task built here, with id -1, only runs the playlist fetch. The playlist loader is
            // kept on it.
            val task = PlaylistDownload(d.context, -1, "", -1L, -1L, -1L, null, null, d.scope)
            val resultHandler = FetchedCallbackAdapter(fileInfoCallback)
            val loader = task.FetchPlaylist("", URL(url), false, resultHandler)
            loader.execute()
            task.fetchPlaylist = loader
        } else {
            val handler = FileInfoBuilder(callback, url, this, title)
            getFetch().getServerResponse(url, null, { handler(it.responseHeaders, it.contentLength, null) }, { handler(null, 0L, it.throwable) })
        }
    }

    /**
     * Ignored while inactive; a listener already present isn't added twice.
     */
    fun addListener(listener: DownloadUpdateListener) {
        if (!isActive()) return
        synchronized(listeners) {
            if (listeners.indexOf(listener) == -1) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: DownloadUpdateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Queries page 1 with the default page size of 20 and no summary; AllCompletedCallback gets
     * the result and the callback.
     */
    override fun hasDownloads(callback: (Boolean) -> Unit) {
        queryDownloads(false, 1, callback = AllCompletedCallback(callback, this))
    }

    override fun getDownloads(
        page: Int,
        pageSize: Int,
        sortOrder: SortOrder,
        filterByStatus: DownloadStatus,
        filterByType: Int,
        callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)?,
    ) {
        queryDownloads(false, page, pageSize, sortOrder, filterByStatus, filterByType, callback)
    }

    /**
     * Loads the whole list (page 0, Int.MAX_VALUE rows) and lets FindDownloadCallback pick the row
     * for id.
     */
    override fun getDownload(id: Int, callback: (DownloadUpdate?) -> Unit) {
        queryDownloads(false, 0, Int.MAX_VALUE, callback = FindDownloadCallback(callback, this, id))
    }

    /**
     * Coroutine that settles the target file, adds the row to the list and hands it to the HLS
     * downloader or to Fetch. The name comes from the data's file when it has one, else from the
     * remote name. A name without an extension gets the remote name's extension unless it already
     * contains it. Example: data file "/sdcard/Download/clip" and remote "clip.mp4", with the
     * extension helper giving "mp4", yield the name "clip.mp4".
     */
    fun submitDownload(d: DownloadUpdate, data: DownloadData, remoteFileName: String, remoteMimeType: String): Job = scope.launch {
        val storage = StorageManager2.getHandler(context)
        val dataFileName = if (data.downloadFile.isEmpty()) null else File(data.downloadFile).name
        var finalFileName: String = if (dataFileName.isNullOrEmpty()) {
            remoteFileName
        } else if (File(dataFileName).extension.isEmpty()) {
            val extension = "." + AppUtils.INSTANCE.getFileExtension(remoteFileName)
            val name = AppUtils.INSTANCE.sanitizeFileName(dataFileName)
            if (name.indexOf(extension) == -1) name + extension else name
        } else {
            dataFileName
        }
        // Only the last occurrence of the name in the path is replaced, so "/sdcard/Download/clip"
        // becomes "/sdcard/Download/clip.mp4" and folder names that repeat the name are kept.
        // Without a data file the path stays empty and is built below.
        var filePath = if (dataFileName != null) data.downloadFile.lastIndexOf(dataFileName).let { data.downloadFile.replaceRange(it, it + dataFileName.length, finalFileName) } else ""
        if (filePath.isEmpty()) {
            // The folder is built under a root, named after the app ("Downloader" when the
            // app_name string can't be found), with a sanitised group title as a subfolder when
            // one is present. The root is the configured location, else the public Downloads
            // folder, else the app's external Downloads dir, else external storage.
            val subFolder = if (!d.downloadGroupTitle.isNullOrEmpty()) AppUtils.INSTANCE.sanitizeFileName(d.downloadGroupTitle!!) else null
            var rootPath = downloadConfig.downloadLocation
            if (rootPath.isEmpty()) {
                var defaultFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!defaultFolder.exists()) {
                    defaultFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        ?: Environment.getExternalStorageDirectory()
                }
                rootPath = defaultFolder.absolutePath
            }
            val ctx = context
            val appNameId = try {
                ctx.resources.getIdentifier("app_name", "string", ctx.packageName)
            } catch (e: Exception) {
                timber.log.Timber.e(e)
                0
            }
            val appName = (if (appNameId != 0) ctx.getString(appNameId) else null) ?: "Downloader"
            val folder = if (subFolder != null) File(File(rootPath, appName), subFolder) else File(rootPath, appName)
            withContext(Dispatchers.IO) {
                storage.createFolder(context, folder.absolutePath)
            }
            val folderReady = withContext(Dispatchers.IO) {
                storage.exists2(folder.absolutePath)
            }
            // If the folder still doesn't exist after the create call, the row gets a location
            // error and ends without joining the list, since the add comes later.
            if (!folderReady) {
                d.error = Exception(context.getString(R.string.error_download_location_error))
                updateStatus(DownloadStatus.ERROR, d)
                return@launch
            }
            filePath = File(folder, finalFileName).absolutePath
        }
        var saveFile = File(filePath)
        val added = DownloadStatus.ADDED
        d.status = added
        d.downloadTitle = finalFileName
        d.downloadFile = saveFile.absolutePath
        if (d.downloadMimeType.isNullOrEmpty()) {
            d.downloadMimeType = remoteMimeType
        }
        // From here on the row stays in the list, even if a later step marks it ERROR.
        downloads.add(d)
        // An HLS download is announced by its enqueue callback, once it has its id and is listed;
        // another one once its request has its id (below).
        if (isM3u8Url(d.downloadUrl, finalFileName, d.downloadMimeType ?: remoteMimeType)) {
            getHlsDownloader().enqueue(d, SubmitStatusCallback(this@TotalDownloadManager, d))
            return@launch
        }
        // Picks a free file name when the target already exists
        withContext(Dispatchers.IO) {
            if (storage.exists2(saveFile.absolutePath)) {
                saveFile = File(AppUtils.getUniqueFilePath(saveFile.absolutePath, true))
                finalFileName = saveFile.name
            }
        }
        // Row and data both take the final name and path, because the request extras below are
        // read from data.
        d.downloadTitle = finalFileName
        d.downloadFile = saveFile.absolutePath
        data.title = finalFileName
        data.downloadFile = saveFile.absolutePath
        data.mediaKey = d.mediaKey
        data.mediaGroup = d.mediaGroup
        if (data.mimeType.isNullOrEmpty()) {
            data.mimeType = remoteMimeType
        }
        var error: Throwable? = null
        // A throw while creating the uri is kept in error and ends up nested in the diagnostic
        // exception below.
        val fileUri: Uri? = try {
            withContext(Dispatchers.IO) {
                storage.createFileUri(context, saveFile.absolutePath)
            }
        } catch (e: Throwable) {
            error = e
            null
        }
        // Without a uri, the row ends as ERROR with a permission message. Its cause lists the
        // path, the storage root, the granted uri permissions and the external cache roots. Any
        // throw while building that message is swallowed, so the status is still set.
        if (fileUri == null) {
            try {
                val grantedPermissions = getPersistedPermissions(context).joinToString { UriPermissionMapper(it) }
                val builder = StringBuilder().append("Could not create file uri for ")
                    .append(saveFile.absolutePath).append(", perm path: ")
                val root = storage.getStorageRoot(context, saveFile.absolutePath)
                val message = builder.append(root?.rootPath)
                    .append(", granted perms: [").append(grantedPermissions).append("], ext paths: [")
                    .append(getExternalCacheRoots(context).joinToString()).append(']')
                    .toString()
                error = IOException(message, error)
            } catch (ignored: Throwable) {
            }
            d.error = Exception(context.getString(R.string.error_permission_not_granted), error)
            updateStatus(DownloadStatus.ERROR, d)
            return@launch
        }
        // When the uri resolves to a different real path, that path replaces the stored one in
        // both row and data; the request still targets the uri.
        val realPath = getPathFromUri(context, fileUri)
        if (!realPath.isNullOrEmpty() && saveFile.absolutePath != realPath) {
            data.downloadFile = realPath
            d.downloadFile = realPath
        }
        // Fetch writes to the uri string, not to the plain path.
        val request = Request(data.downloadUrl, fileUri.toString())
        request.priority = Priority.HIGH
        // Wi-Fi-only is set per request, which Fetch honours because the instance was built with
        // GLOBAL_OFF.
        request.networkType = if (downloadConfig.useWifiOnly) NetworkType.WIFI_ONLY else NetworkType.ALL
        // Optional fields are only written when non-null. data_file_folder_path always gets the
        // full file path, which resolveFilePath reads back.
        val extras = MutableExtras(LinkedHashMap<String, String>())
        extras.putString("data_uid", data.dataUid)
        val title = data.title
        if (title != null) {
            extras.putString("data_title", title)
        }
        val mimeType = data.mimeType
        if (mimeType != null) {
            extras.putString("data_mime_type", mimeType)
        }
        val thumbnail = data.thumb
        if (thumbnail != null) {
            extras.putString("data_thumb", thumbnail)
        }
        val groupUid = data.dataGroupUid
        if (groupUid != null) {
            extras.putString("data_group_uid", groupUid)
        }
        val groupTitle = data.dataGroupTitle
        if (groupTitle != null) {
            extras.putString("data_group_title", groupTitle)
        }
        val metadata = data.metadata
        if (metadata != null) {
            extras.putString("data_metadata", metadata)
        }
        val originalUrl = data.downloadOriginalUrl
        if (originalUrl != null) {
            extras.putString("data_original_url", originalUrl)
        }
        extras.putString("data_file_folder_path", data.downloadFile)
        extras.putBoolean("data_is_image", data.isImage)
        extras.putBoolean("data_is_video", data.isVideo)
        extras.putLong(DownloadData.FIELD_CREATED_AT, data.createdAt.time)
        request.extras = extras
        val headers = data.headers
        if (headers != null) {
            for ((key, value) in headers) {
                request.addHeader(key, value)
            }
        }
        // The row takes the Request's own id, so Fetch callbacks matched through findDownload
        // reach this row.
        d.downloadId = request.id
        d.downloadFileUri = fileUri
        // Announced with that id, as the list keeps its rows by id.
        updateStatus(added, d)
        // The success callback only refreshes notifications; failures go to TaskDispatcher with
        // the row and this manager.
        getFetch().enqueue(
            request,
            { updateNotifications() },
            TaskDispatcher(d, this@TotalDownloadManager, 2)
        )
    }

    /**
     * Tries the exact header name "Content-Type" and then "content-type"; other casings aren't
     * matched. Returns the first value trimmed, parameters included, or an empty string.
     */
    fun getContentType(headers: Map<String, List<String>>): String {
        val contentType = headers["Content-Type"] ?: headers["content-type"]
        if (contentType != null && contentType.isNotEmpty()) {
            return contentType[0].trim()
        }
        return ""
    }

    /**
     * Takes the first Content-Disposition and Content-Type values, in the same two casings, strips
     * MIME parameters and leaves the naming to AppUtils. Example: "video/mp4; charset=binary"
     * becomes "video/mp4"; a missing header gives null for that argument.
     */
    fun resolveFileName(url: String, headers: Map<String, List<String>>): String {
        val disposition = headers["Content-Disposition"] ?: headers["content-disposition"]
        val contentType = headers["Content-Type"] ?: headers["content-type"]
        val cd = if (disposition != null && disposition.isNotEmpty()) disposition[0].trim() else null
        var mime: String? = null
        if (contentType != null && contentType.isNotEmpty()) {
            mime = contentType[0].trim()
        }
        if (mime != null && mime.contains(";")) {
            val parts = mime.split(";")
            if (parts.isNotEmpty()) {
                mime = parts[0].trim()
            }
        }
        return AppUtils.INSTANCE.resolveFileName(url, cd, mime)
    }
}
