/*
 * Stand-in for the engine of the Fetch2 download library (com.tonyodev.fetch2.fetch), which no
 * registry serves. It downloads over HTTP through the configured Downloader (OkHttp), writes
 * through the StorageResolver, resumes with Range requests, keeps at most concurrentLimit
 * downloads running, retries a failed download up to maxAutoRetryAttempts times, waits for the
 * network a request asks for, and keeps its rows in its own SQLite table ("<namespace>.db"), so
 * downloads survive a restart. State changes run on one thread; listeners and callbacks are
 * called on the main thread.
 */
package com.tonyodev.fetch2.fetch

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2core.Func2
import com.tonyodev.fetch2core.MutableExtras
import com.tonyodev.fetch2core.isUriPath
import com.tonyodev.fetch2core.localFile
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class FetchImpl(private val config: FetchConfiguration) : Fetch {
    private val database = DownloadDatabase(config.appContext, config.namespace)
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val workers = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<FetchListener>()
    private val downloads = LinkedHashMap<Int, DownloadInfo>()
    private val running = HashMap<Int, Transfer>()
    private var concurrentLimit = config.concurrentLimit
    private var networkCheckScheduled = false
    private val waitingNetwork = HashSet<Int>()

    @Volatile
    override var isClosed = false
        private set

    init {
        onEngine {
            // A download that was running when the process ended continues from where it stopped.
            database.load().forEach {
                if (it.status == Status.DOWNLOADING) it.status = Status.QUEUED
                downloads[it.id] = it
            }
            if (config.autoStart) startQueued()
        }
    }

    private fun onEngine(block: () -> Unit) {
        // In this stub a call made after close() is dropped without a word, while Fetch2 throws a
        // FetchException when a closed instance is used.
        if (isClosed) return
        executor.execute {
            try {
                block()
            } catch (t: Throwable) {
                config.logger.d("fetch2 error: $t")
            }
        }
    }

    private fun post(block: () -> Unit) {
        mainHandler.post { if (!isClosed) block() }
    }

    private fun notify(event: (FetchListener) -> Unit) = post { listeners.forEach(event) }

    private fun fail(func2: Func<Error>?, error: Error, throwable: Throwable? = null) = post {
        error.throwable = throwable
        func2?.call(error)
    }

    private fun save(info: DownloadInfo) = database.save(info)

    override fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?): Fetch = apply {
        onEngine {
            if (running.containsKey(request.id)) {
                fail(func2, Error.ENQUEUE_NOT_SUCCESSFUL, IOException("Download ${request.id} is running"))
                return@onEngine
            }
            val info = DownloadInfo(
                request.id, request.url, request.file, request.priority, request.networkType,
                LinkedHashMap(request.headers), request.extras.map, System.currentTimeMillis(),
            )
            info.status = Status.QUEUED
            downloads[info.id] = info
            save(info)
            val copy = info.copy()
            notify {
                it.onAdded(copy)
                it.onQueued(copy, false)
            }
            post { func?.call(request) }
            startQueued()
        }
    }

    /** Starts queued downloads, highest priority and oldest first, while slots are free. */
    private fun startQueued() {
        if (isClosed) return
        val queued = downloads.values.filter { it.status == Status.QUEUED && !running.containsKey(it.id) }
            .sortedWith(compareByDescending<DownloadInfo> { it.priority.ordinal }.thenBy { it.created })
        for (info in queued) {
            if (running.size >= concurrentLimit) return
            if (!networkAvailable(info.networkType)) {
                val copy = info.copy()
                if (waitingNetwork.add(info.id)) notify { it.onWaitingNetwork(copy) }
                if (!networkCheckScheduled) {
                    networkCheckScheduled = true
                    executor.schedule({
                        networkCheckScheduled = false
                        startQueued()
                    }, 1, TimeUnit.SECONDS)
                }
                continue
            }
            waitingNetwork.remove(info.id)
            val transfer = Transfer(info)
            info.status = Status.DOWNLOADING
            save(info)
            running[info.id] = transfer
            workers.execute(transfer)
        }
    }

    private fun networkAvailable(requested: NetworkType): Boolean {
        val type = if (config.globalNetworkType == NetworkType.GLOBAL_OFF) requested else config.globalNetworkType
        val manager = config.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val network = manager.activeNetworkInfo
        @Suppress("DEPRECATION")
        return when (type) {
            NetworkType.WIFI_ONLY -> network != null && network.isConnected && network.type == ConnectivityManager.TYPE_WIFI
            else -> network != null && network.isConnected
        }
    }

    /** Stops a running transfer; the caller sets the new status. */
    private fun stop(id: Int) {
        running.remove(id)?.let {
            it.interrupted = true
            runCatching { it.response?.close() }
        }
    }

    private fun change(id: Int, allowed: Set<Status>, status: Status, event: (FetchListener, Download) -> Unit) = onEngine {
        val info = downloads[id] ?: return@onEngine
        if (info.status !in allowed) return@onEngine
        stop(id)
        info.status = status
        save(info)
        val copy = info.copy()
        notify { event(it, copy) }
        startQueued()
    }

    override fun pause(id: Int): Fetch = apply {
        change(id, setOf(Status.QUEUED, Status.DOWNLOADING, Status.ADDED), Status.PAUSED) { l, d -> l.onPaused(d) }
    }

    override fun resume(id: Int): Fetch = apply {
        change(id, setOf(Status.PAUSED), Status.QUEUED) { l, d -> l.onResumed(d) }
    }

    override fun cancel(id: Int): Fetch = apply {
        change(id, setOf(Status.QUEUED, Status.DOWNLOADING, Status.PAUSED, Status.ADDED, Status.FAILED), Status.CANCELLED) { l, d ->
            l.onCancelled(d)
        }
    }

    override fun remove(id: Int): Fetch = remove(listOf(id))

    /**
     * This stub never calls func2 for remove or for delete below, while Fetch2 hands func2 the
     * Error when the removal fails.
     */
    override fun remove(ids: List<Int>, func: Func<List<Download>>?, func2: Func<Error>?): Fetch = drop(ids, false, func)

    override fun delete(id: Int): Fetch = delete(listOf(id))

    override fun delete(ids: List<Int>, func: Func<List<Download>>?, func2: Func<Error>?): Fetch = drop(ids, true, func)

    /** Forgets the downloads; with deleteFiles their files go too. */
    private fun drop(ids: List<Int>, deleteFiles: Boolean, func: Func<List<Download>>?) = apply {
        onEngine {
            val dropped = ids.mapNotNull { downloads.remove(it) }.map { info ->
                stop(info.id)
                database.delete(info.id)
                if (deleteFiles) {
                    runCatching { config.storageResolver.deleteFile(info.file) }
                }
                info.status = if (deleteFiles) Status.DELETED else Status.REMOVED
                info.copy()
            }
            notify { listener ->
                dropped.forEach { if (deleteFiles) listener.onDeleted(it) else listener.onRemoved(it) }
            }
            post { func?.call(dropped) }
            startQueued()
        }
    }

    override fun resetAutoRetryAttempts(downloadId: Int, retryDownload: Boolean, func2: Func2<Download>?, func: Func<Error>?): Fetch = apply {
        onEngine {
            val info = downloads[downloadId]
            if (info == null) {
                post { func2?.call(null) }
                return@onEngine
            }
            info.autoRetryAttempts = 0
            if (retryDownload && (info.status == Status.FAILED || info.status == Status.CANCELLED)) {
                info.status = Status.QUEUED
                info.error = Error.NONE
                val copy = info.copy()
                notify { it.onQueued(copy, false) }
            }
            save(info)
            val copy = info.copy()
            post { func2?.call(copy) }
            startQueued()
        }
    }

    override fun renameCompletedDownloadFile(id: Int, newFileName: String, func: Func<Download>?, func2: Func<Error>?): Fetch = apply {
        onEngine {
            val info = downloads[id]
            if (info == null) {
                fail(func2, Error.REQUEST_DOES_NOT_EXIST)
                return@onEngine
            }
            if (info.status != Status.COMPLETED) {
                fail(func2, Error.FAILED_TO_RENAME_INCOMPLETE_DOWNLOAD_FILE)
                return@onEngine
            }
            val oldFile = localFile(info.file)
            val newFile = oldFile?.let { File(it.parentFile, newFileName) }
            if (oldFile == null || newFile == null || !config.storageResolver.renameFile(oldFile.path, newFile.path)) {
                fail(func2, Error.FAILED_TO_RENAME_FILE, IOException("Could not rename ${info.file} to $newFileName"))
                return@onEngine
            }
            info.file = if (isUriPath(info.file)) Uri.fromFile(newFile).toString() else newFile.path
            save(info)
            val copy = info.copy()
            post { func?.call(copy) }
        }
    }

    override fun replaceExtras(id: Int, extras: Extras, func: Func<Download>?, func2: Func<Error>?): Fetch = apply {
        onEngine {
            val info = downloads[id]
            if (info == null) {
                fail(func2, Error.REQUEST_DOES_NOT_EXIST)
                return@onEngine
            }
            info.extrasMap = extras.map
            save(info)
            val copy = info.copy()
            post { func?.call(copy) }
        }
    }

    override fun getDownloads(func: Func<List<Download>>): Fetch = apply {
        onEngine {
            val list = downloads.values.map { it.copy() }
            post { func.call(list) }
        }
    }

    override fun getServerResponse(url: String, headers: Map<String, String>?, func: Func<Downloader.Response>, func2: Func<Error>?) {
        workers.execute {
            try {
                val request = Downloader.ServerRequest(-1, url, headers ?: emptyMap(), "", Uri.EMPTY, Extras.emptyExtras)
                val response = config.httpDownloader.execute(request)
                // Only the headers are wanted: the body is not read.
                response.close()
                if (response.isSuccessful) {
                    post { func.call(response) }
                } else {
                    fail(func2, Error.REQUEST_NOT_SUCCESSFUL, IOException("HTTP ${response.code} for $url"))
                }
            } catch (t: Throwable) {
                fail(func2, Error.UNKNOWN, t)
            }
        }
    }

    override fun setDownloadConcurrentLimit(downloadConcurrentLimit: Int): Fetch = apply {
        onEngine {
            // In this stub a negative limit is stored as it is, while Fetch2 throws a
            // FetchException for a limit below 0.
            concurrentLimit = downloadConcurrentLimit
            startQueued()
        }
    }

    override fun addListener(listener: FetchListener): Fetch = apply {
        listeners.add(listener)
    }

    /** Stops the running downloads (they continue when a new instance starts) and the engine. */
    override fun close() {
        if (isClosed) return
        isClosed = true
        executor.execute {
            running.keys.toList().forEach { id ->
                stop(id)
                downloads[id]?.let {
                    it.status = Status.QUEUED
                    save(it)
                }
            }
            database.close()
            workers.shutdown()
        }
        executor.shutdown()
    }

    /** One download's HTTP transfer, on a worker thread. */
    private inner class Transfer(private val info: DownloadInfo) : Runnable {
        @Volatile
        var interrupted = false
        @Volatile
        var response: Downloader.Response? = null

        override fun run() {
            var offset = 0L
            try {
                val headers = LinkedHashMap(info.headers)
                offset = info.downloaded
                if (offset > 0) headers["Range"] = "bytes=$offset-"
                val request = Downloader.ServerRequest(info.id, info.url, headers, info.file, info.fileUri, MutableExtras(LinkedHashMap(info.extrasMap)))
                config.httpDownloader.execute(request).also { response = it }.use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${info.url}")
                    // A server that ignores the range sends the whole file again.
                    if (!response.acceptsRanges) offset = 0L
                    val total = if (response.contentLength < 0) -1L else offset + response.contentLength
                    update {
                        info.total = total
                        info.downloaded = offset
                        // In this stub the block list is always empty, the count is always 1 and
                        // onDownloadBlockUpdated is never called, while Fetch2 passes the
                        // download's blocks and reports updates to them.
                        info.copy().let { copy -> notify { it.onStarted(copy, emptyList(), 1) } }
                    }
                    config.storageResolver.getRequestOutputResourceWrapper(request).use { output ->
                        output.setWriteOffset(offset)
                        copy(response, output, offset, total)
                    }
                }
                if (interrupted) return
                update {
                    running.remove(info.id)
                    if (info.total < 0) info.total = info.downloaded
                    info.status = Status.COMPLETED
                    info.etaInMilliSeconds = 0
                    save(info)
                    val copy = info.copy()
                    notify { it.onCompleted(copy) }
                    startQueued()
                }
            } catch (t: Throwable) {
                if (!interrupted) update { failed(t) }
            }
        }

        private fun copy(response: Downloader.Response, output: com.tonyodev.fetch2core.OutputResourceWrapper, start: Long, total: Long) {
            val input = response.byteStream ?: return
            val buffer = ByteArray(8192)
            var downloaded = start
            var lastReport = 0L
            var lastReportBytes = start
            while (!interrupted) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                downloaded += read
                val now = System.currentTimeMillis()
                // The first bytes are reported at once, then once per reporting interval.
                if (now - lastReport >= config.progressReportingIntervalMillis) {
                    val elapsed = if (lastReport == 0L) 0L else now - lastReport
                    val speed = if (elapsed > 0) (downloaded - lastReportBytes) * 1000 / elapsed else 0L
                    val eta = if (speed > 0 && total > 0) (total - downloaded) * 1000 / speed else -1L
                    lastReport = now
                    lastReportBytes = downloaded
                    val bytes = downloaded
                    update {
                        info.downloaded = bytes
                        info.downloadedBytesPerSecond = speed
                        info.etaInMilliSeconds = eta
                        save(info)
                        val copy = info.copy()
                        notify { it.onProgress(copy, eta, speed) }
                    }
                }
            }
            output.flush()
            val bytes = downloaded
            update { info.downloaded = bytes }
        }

        /** Runs on the state thread, unless this transfer was stopped meanwhile. */
        private fun update(block: () -> Unit) = onEngine {
            if (running[info.id] === this && !interrupted) block()
        }

        private fun failed(t: Throwable) {
            running.remove(info.id)
            info.autoRetryAttempts++
            info.status = Status.FAILED
            info.error = Error.REQUEST_NOT_SUCCESSFUL
            info.downloadedBytesPerSecond = 0
            save(info)
            val copy = info.copy()
            notify { it.onError(copy, Error.REQUEST_NOT_SUCCESSFUL.also { e -> e.throwable = t }, t) }
            // Retried at once until the attempts reach the configured maximum.
            if (info.autoRetryAttempts < config.maxAutoRetryAttempts) {
                info.status = Status.QUEUED
                save(info)
                val queued = info.copy()
                notify { it.onQueued(queued, false) }
            }
            startQueued()
        }
    }
}

/** A download row. */
internal data class DownloadInfo(
    override val id: Int,
    override val url: String,
    override var file: String,
    val priority: Priority,
    val networkType: NetworkType,
    val headers: Map<String, String>,
    var extrasMap: Map<String, String>,
    override val created: Long,
    override var status: Status = Status.NONE,
    override var error: Error = Error.NONE,
    override var downloaded: Long = 0L,
    override var total: Long = -1L,
    override var downloadedBytesPerSecond: Long = 0L,
    override var etaInMilliSeconds: Long = -1L,
    override var autoRetryAttempts: Int = 0,
) : Download {
    override val fileUri: Uri get() = if (isUriPath(file)) Uri.parse(file) else Uri.fromFile(File(file))

    override var extras: Extras
        get() = Extras(extrasMap)
        set(value) {
            extrasMap = value.map
        }

    override val request: Request
        get() = Request(url, file).also {
            it.priority = priority
            it.networkType = networkType
            it.extras = extras
            it.headers.putAll(headers)
        }
}

/** The rows of one namespace, in "<namespace>.db". */
private class DownloadDatabase(context: Context, namespace: String) : SQLiteOpenHelper(context, "$namespace.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE requests (_id INTEGER PRIMARY KEY, _url TEXT NOT NULL, _file TEXT NOT NULL, _priority INTEGER, " +
                "_network_type INTEGER, _headers TEXT, _extras TEXT, _created INTEGER, _status INTEGER, _error INTEGER, " +
                "_downloaded INTEGER, _total INTEGER, _auto_retry_attempts INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun save(info: DownloadInfo) {
        val values = ContentValues()
        values.put("_id", info.id)
        values.put("_url", info.url)
        values.put("_file", info.file)
        values.put("_priority", info.priority.ordinal)
        values.put("_network_type", info.networkType.ordinal)
        values.put("_headers", JSONObject(info.headers).toString())
        values.put("_extras", JSONObject(info.extrasMap).toString())
        values.put("_created", info.created)
        values.put("_status", info.status.ordinal)
        values.put("_error", info.error.ordinal)
        values.put("_downloaded", info.downloaded)
        values.put("_total", info.total)
        values.put("_auto_retry_attempts", info.autoRetryAttempts)
        writableDatabase.insertWithOnConflict("requests", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(id: Int) {
        writableDatabase.delete("requests", "_id = ?", arrayOf(id.toString()))
    }

    fun load(): List<DownloadInfo> = readableDatabase.query("requests", null, null, null, null, null, "_created").use { c ->
        val rows = ArrayList<DownloadInfo>()
        while (c.moveToNext()) {
            rows += DownloadInfo(
                c.getInt(0), c.getString(1), c.getString(2), Priority.values()[c.getInt(3)],
                NetworkType.values()[c.getInt(4)], map(c.getString(5)), map(c.getString(6)), c.getLong(7),
                Status.values()[c.getInt(8)], Error.values()[c.getInt(9)], c.getLong(10), c.getLong(11),
                autoRetryAttempts = c.getInt(12),
            )
        }
        rows
    }

    private fun map(json: String?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        val obj = JSONObject(json ?: "{}")
        obj.keys().forEach { map[it] = obj.getString(it) }
        return map
    }
}
