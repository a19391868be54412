/*
 * Keeps one shared registry of HLS downloads, stored as Room rows and mirrored in memory, and
 * limits how many PlaylistDownload tasks run at once to maxConcurrentDownloads. After init opens
 * the database, enqueue stores a row and then either starts its task or marks it QUEUED. Each task
 * reports back through mainListener for the main stream and progressListener for the separate
 * media stream; these update the shared entity, persist it and forward events to the registered
 * DownloadListeners. Rows are saved either at once through updateEntities or batched through
 * scheduleUpdate and flushUpdates. Stopping, failing, completing or removing a task calls
 * startQueued to fill freed slots, and init must run before anything touches the lateinit
 * database, dao, mapper or context.
 */
package app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.DownloadMapper
import hls.dao.HLSDownloadDao
import hls.download.HlsDownload as HLSDownload
import logging.Logger
import com.code.app.downloader.hls.db.HLSDatabase
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue

class HlsFetch private constructor() {

    companion object {
        /**
         * The lazy delegate builds the single instance on first access; the constructor is
         * private, so this is the only way to get one.
         */
        val instance: HlsFetch by lazy { HlsFetch() }
    }

    lateinit var context: Context
    internal lateinit var database: HLSDatabase
    internal lateinit var downloadDao: HLSDownloadDao
    internal lateinit var downloadMapper: DownloadMapper
    private var initialized = false
    /**
     * SupervisorJob keeps one failed coroutine (a save, a removal) from cancelling the others
     * launched on this scope.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val listeners = ArrayList<DownloadListener>()
    /**
     * In-memory copies of the rows, looked up by uid; the queue is safe to read and write from
     * several threads, and its insertion order is the order startQueued walks.
     */
    val entities = LinkedBlockingQueue<HLSDownload>()
    /**
     * One PlaylistDownload per download id; obtainTask reuses an existing entry instead of adding
     * a second one.
     */
    val tasks = LinkedBlockingQueue<PlaylistDownload>()
    /**
     * Entities waiting for the next batched save; every access is synchronized on this set.
     */
    private val pendingUpdates = HashSet<HLSDownload>()
    /**
     * Posts to the looper of the thread that first builds the instance, or to the main looper if
     * that thread has none.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val flushTask = Runnable { flushUpdates(null) }
    /**
     * Read by enqueue and startQueued against countActive, which counts only CONNECTING and
     * DOWNLOADING tasks.
     */
    var maxConcurrentDownloads = 3

    private val mainListener = object : PlaylistDownload.PlaylistListener {
        // A stop frees a slot, so the row is saved at once as PAUSED and the next queued task is
        // started before listeners hear onPaused.
        override fun onStopped(downloadId: Int) {
            entities.find { it.uid == downloadId }?.let {
                it.status = DownloadStatus.PAUSED.name
                updateEntities(it)
            }
            startQueued()
            listeners.forEach { it.onPaused(downloadId) }
        }

        // Errors are batched through scheduleUpdate, while a stop saves at once through
        // updateEntities.
        override fun onError(downloadId: Int, e: Throwable) {
            entities.find { it.uid == downloadId }?.let {
                it.status = DownloadStatus.ERROR.name
                scheduleUpdate(it)
            }
            startQueued()
            listeners.forEach { it.onError(downloadId, e) }
        }

        override fun onMerging(downloadId: Int) {
            entities.find { it.uid == downloadId }?.let {
                it.status = DownloadStatus.PROCESSING.name
                it.isSelected = true
                scheduleUpdate(it)
            }
            listeners.forEach { it.onProcessing(downloadId) }
        }

        override fun onQueued(downloadId: Int) {
            entities.find { it.uid == downloadId }?.let {
                it.status = DownloadStatus.CONNECTING.name
                it.isSelected = true
                scheduleUpdate(it)
            }
            listeners.forEach { it.onConnecting(downloadId) }
        }

        override fun onCompleted(
            downloadId: Int,
            uri: Uri?,
            filePath: String?,
            size: Long
        ) {
            entities.find { it.uid == downloadId }?.let {
                it.isSelected = true
                // A path that is the app's data folder itself names no file and is not completed
                if (!filePath.isNullOrEmpty() && !filePath.endsWith("/Android/data/${context.packageName}", true)) {
                    it.status = DownloadStatus.COMPLETED.name
                    it.downloadFile = filePath
                    if (uri != null) {
                        it.fileUri = uri.toString()
                    }
                    // A size of 0 or less keeps the byte counts last written by onProgress.
                    if (size > 0) {
                        it.downloadedBytes = size
                        it.totalSize = size
                    }
                    listeners.forEach { listener ->
                        listener.onCompleted(downloadId, uri, filePath)
                    }
                }
                // Runs even when the path is rejected, so the isSelected flag is still saved.
                scheduleUpdate(it)
            }
            // Uses the same monitor as the @Synchronized startQueued, so the task is not removed
            // while startQueued is walking the queue.
            synchronized(this@HlsFetch) {
                tasks.removeAll { it.downloadId == downloadId }
            }
            startQueued()
        }

        override fun onProgress(
            downloadId: Int,
            progress: Float,
            downloadedBytes: Long,
            total: Long,
            speed: Long,
            eta: Long,
            downloadedSegments: Int,
            totalSegments: Int,
            downloadedSegmentsFilePos: Long
        ) {
            // Progress is saved at once through updateEntities, not batched, so each report
            // becomes a database write.
            entities.find { it.uid == downloadId }?.let {
                // The row turns COMPLETED only in onCompleted, after joining or muxing.
                it.status = DownloadStatus.DOWNLOADING.name
                it.isSelected = true
                it.downloadedBytes = downloadedBytes
                it.totalSize = total
                it.totalSegments = totalSegments
                it.downloadedSegments = downloadedSegments
                it.downloadedSegmentsFilePos = downloadedSegmentsFilePos
                updateEntities(it)
            }
            listeners.forEach {
                it.onProgress(downloadId, progress, downloadedBytes, total, speed, eta)
            }
        }

        override fun onDownloading(downloadId: Int) {
            entities.find { it.uid == downloadId }?.let {
                it.status = DownloadStatus.DOWNLOADING.name
                it.isSelected = true
                scheduleUpdate(it)
            }
            listeners.forEach { it.onStarted(downloadId) }
        }

        override fun onCancelled(downloadId: Int) {
            entities.find { it.uid == downloadId }?.let {
                // The CANCELLING status is set in memory only; nothing here schedules it for
                // saving.
                it.status = DownloadStatus.CANCELLING.name
            }
            listeners.forEach { it.onCancelling(downloadId) }
        }
    }

    // Tracks the separate media download and stores its progress in the media columns
    private val progressListener = object : PlaylistDownload.PlaylistListener {
        override fun onQueued(downloadId: Int) {
        }

        override fun onStopped(downloadId: Int) {
        }

        override fun onDownloading(downloadId: Int) {
        }

        override fun onError(downloadId: Int, e: Throwable) {
            // A media-stream error marks the whole download ERROR and frees its slot, as a
            // main-stream error does.
            entities.find { it.uid == downloadId }?.let {
                it.status = DownloadStatus.ERROR.name
                scheduleUpdate(it)
            }
            startQueued()
            listeners.forEach { it.onError(downloadId, e) }
        }

        override fun onMerging(downloadId: Int) {
        }

        override fun onCompleted(
            downloadId: Int,
            uri: Uri?,
            filePath: String?,
            size: Long
        ) {
        }

        override fun onProgress(
            downloadId: Int,
            progress: Float,
            downloadedBytes: Long,
            total: Long,
            speed: Long,
            eta: Long,
            downloadedSegments: Int,
            totalSegments: Int,
            downloadedSegmentsFilePos: Long
        ) {
            // Only the media columns change here; the status and the main byte counts belong to
            // mainListener.
            entities.find { it.uid == downloadId }?.let {
                it.isSelected = true
                it.mediaDownloadedBytes = downloadedBytes
                it.mediaTotalSize = total
                it.mediaDownloadedSegments = downloadedSegments
                it.mediaTotalSegments = totalSegments
                it.mediaDownloadedSegmentsFilePos = downloadedSegmentsFilePos
                updateEntities(it)
            }
        }

        override fun onCancelled(downloadId: Int) {
        }
    }

    fun init(ctx: Context) {
        // A second call does nothing, so later contexts are ignored.
        if (initialized) return
        initialized = true

        // The application context outlives any activity, so the singleton holds no screen alive.
        val appContext = ctx.applicationContext
        this.context = appContext
        downloadMapper = DownloadMapper(appContext)
        val builder =
            Room.databaseBuilder(appContext, HLSDatabase::class.java, "hls-downloads.db")
        // Room runs these in order from the stored schema version up to the current one, so every
        // step from 1 to 7 must be listed.
        builder.addMigrations(
            Migration1To2(),
            Migration2To3(),
            Migration3To4(),
            Migration4To5(),
            Migration5To6(),
            Migration6To7()
        )
        database = builder.build()
        downloadDao = database.getHlsDao()
        // Runs in the background, so init returns before this coroutine finishes.
        scope.launch {
            migrateOldJsonDatabaseAndLoad()
        }
    }

    fun remove(downloadId: Int): Job {
        return scope.launch {
            val task = tasks.find { it.downloadId == downloadId }
            // The listener is detached before the cancel below, so anything the task reports
            // through task.listener finds null.
            task?.listener = null
            // Dropping pending items first keeps a later batched flush from saving this row again
            // after it is deleted.
            synchronized(pendingUpdates) { pendingUpdates.removeAll { it.uid == downloadId } }
            entities.removeAll { it.uid == downloadId }
            tasks.removeAll { it.downloadId == downloadId }
            downloadDao.deleteByIds(intArrayOf(downloadId))
            withContext(Dispatchers.IO) {
                cleanDownloadCache(downloadId)
            }
            // Cancelled only after the row and cache are gone; startQueued then gives the freed
            // slot to a waiting task.
            task?.cancel()
            listeners.forEach { it.onRemoved(downloadId) }
            startQueued()
        }
    }

    internal fun resumeDownloads() {
        val startingOrConnecting = ArrayList<HLSDownload>()
        val others = ArrayList<HLSDownload>()
        for (entity in entities) {
            // A row that was mid-download restarts through enqueue, which also applies the
            // concurrency limit; COMPLETED rows get no task.
            when (entity.getStatus()) {
                DownloadStatus.STARTED,
                DownloadStatus.CONNECTING,
                DownloadStatus.DOWNLOADING -> startingOrConnecting.add(entity)

                DownloadStatus.COMPLETED -> Unit
                else -> others.add(entity)
            }
        }
        for (entity in startingOrConnecting) {
            // Such a row cannot resume, so it is only logged and gets no task.
            if (entity.downloadFile.isEmpty()) {
                Logger.instance.warn("Download file is null for ${entity.downloadUrl}")
                continue
            }
            enqueue(entity)
        }
        for (entity in others) {
            // Paused, errored, queued or added rows get an idle task that keeps their status;
            // startQueued later starts those that are ADDED or QUEUED.
            obtainTask(entity, false, false)
        }
    }

    private fun updateEntities(vararg entities: HLSDownload) {
        // The outer catch also covers reading database before init has set it, which throws for a
        // lateinit property.
        try {
            if (database.isOpen) {
                try {
                    downloadDao.save(*entities)
                } catch (t: Throwable) {
                    Logger.instance.error(t)
                }
            }
        } catch (t: Throwable) {
            Logger.instance.error(t)
        }
    }

    private fun startTask(
        task: PlaylistDownload,
        entity: HLSDownload
    ) {
        // Locking on the task stops two callers from starting it twice; a task already STARTED,
        // CONNECTING or DOWNLOADING is left alone.
        synchronized(task) {
            when (task.status) {
                DownloadStatus.STARTED,
                DownloadStatus.CONNECTING,
                DownloadStatus.DOWNLOADING -> return@synchronized
                else -> Unit
            }
            task.entity = entity
            task.setStatus(DownloadStatus.CONNECTING)
            task.listener?.onQueued(task.downloadId)
            // Without a separate media url the playlist is fetched first; with one, both urls go
            // straight to startDownload.
            if (entity.mediaUrl.isNullOrEmpty()) {
                val fetchPlaylist = task.FetchPlaylist(
                    task.downloadFile,
                    URL(entity.downloadUrl),
                    true,
                    null
                )
                fetchPlaylist.execute()
                task.fetchPlaylist = fetchPlaylist
            } else {
                task.startDownload(task.downloadFile, entity.downloadUrl, entity.mediaUrl)
            }
        }
        for (listener in listeners) {
            listener.onStarted(task.downloadId)
        }
    }

    internal fun flushUpdates(onFinished: (() -> Unit)?) {
        // With the database closed, the callback runs at once and the pending set is left as it
        // is.
        if (!database.isOpen) {
            onFinished?.invoke()
            return
        }
        // The snapshot is taken and the set cleared under the lock, so changes scheduled during
        // the write go into the next batch.
        val snapshot = synchronized(pendingUpdates) {
            val items = pendingUpdates.toTypedArray()
            pendingUpdates.clear()
            items
        }
        scope.launch {
            commitSaveDownloads(*snapshot, callback = onFinished)
        }
    }

    private fun enqueue(entity: HLSDownload) {
        // With a free slot the task is created as QUEUED, with listeners notified, and startTask
        // moves it to CONNECTING; otherwise it waits as QUEUED.
        if (countActive() < maxConcurrentDownloads) {
            val task = obtainTask(entity, true, true)
            startTask(task, entity)
            return
        }
        entity.status = DownloadStatus.QUEUED.name
        // The queued task is what startQueued starts once a slot is free.
        obtainTask(entity, false, false).setStatus(DownloadStatus.QUEUED)
        scheduleUpdate(entity)
        // Listeners get the current progress with speed and eta 0, then onQueued.
        listeners.forEach {
            it.onProgress(
                entity.uid,
                entity.getProgress(),
                entity.downloadedBytes,
                entity.totalSize,
                0,
                0
            )
            it.onQueued(entity.uid)
        }
    }

    private fun obtainTask(
        entity: HLSDownload,
        notify: Boolean,
        queueIt: Boolean
    ): PlaylistDownload {
        // An existing task is returned as is: its status and the flags below apply only when a new
        // task is made.
        var task = tasks.find { it.downloadId == entity.uid }
        if (task == null) {
            task = PlaylistDownload(
                context, entity.uid, entity.downloadFile, entity.regionStart ?: -1L,
                entity.regionEnd ?: -1L, entity.bandwidth ?: -1L,
                mainListener, progressListener, scope
            )
            if (queueIt) {
                entity.status = DownloadStatus.QUEUED.name
            }
            task.setStatus(entity.getStatus())
            tasks.add(task)
            if (notify) {
                listeners.forEach { it.onQueued(entity.uid) }
            }
        }
        return task
    }

    internal fun countActive(): Int {
        var running = 0
        // Math.addExact throws rather than wraps if the count ever overflows; STARTED, QUEUED and
        // other states are not counted.
        tasks.forEach { task ->
            when (task.status) {
                DownloadStatus.DOWNLOADING,
                DownloadStatus.CONNECTING -> running = Math.addExact(running, 1)
                else -> Unit
            }
        }
        return running
    }

    fun enqueueById(downloadId: Int) {
        // An unknown id does nothing.
        entities.find { it.uid == downloadId }?.let { enqueue(it) }
    }

    /**
     * Adds a new download: its id (when it has none) comes from its url and file, as the other
     * engine's ids do; the row is stored, then [callback] hears the outcome before the download
     * starts or is queued.
     */
    fun enqueue(download: DownloadUpdate, callback: (Throwable?) -> Unit) {
        scope.launch {
            val entity = try {
                if (download.downloadId == 0) {
                    // An id of 0 means none was given; for url "a" and file "b" the id is 97 * 31
                    // + 98 = 3105, and Int arithmetic wraps on overflow, so ids can be negative.
                    download.downloadId = download.downloadUrl.hashCode() * 31 + download.downloadFile.hashCode()
                }
                downloadMapper.toHlsDownload(download).also { downloadDao.insertOrUpdate(it) }
            } catch (e: Throwable) {
                callback(e)
                return@launch
            }
            // Replaces any older in-memory copy with the same uid, so a re-added download is not
            // listed twice.
            entities.removeAll { it.uid == entity.uid }
            entities.add(entity)
            callback(null)
            enqueue(entity)
        }
    }

    // Collects changed entities and writes them in one batch 300 ms after the last change
    internal fun scheduleUpdate(vararg entities: HLSDownload) {
        synchronized(pendingUpdates) {
            entities.forEach { pendingUpdates.add(it) }
        }
        // Removing the pending post first makes this a debounce: changes at 0, 200 and 400 ms give
        // a single flush at about 700 ms.
        handler.removeCallbacks(flushTask)
        handler.postDelayed(flushTask, 300)
    }

    @Synchronized
    fun startQueued() {
        // With max 3 and one running, slots is 2, so the first two ADDED or QUEUED tasks in queue
        // order that have an entity are started.
        val running = countActive()
        if (running >= maxConcurrentDownloads) return
        var slots = maxConcurrentDownloads - running
        tasks.forEach { task ->
            if (slots <= 0) return
            if (task.status == DownloadStatus.ADDED || task.status == DownloadStatus.QUEUED) {
                // A task whose entity is no longer in memory is skipped and uses no slot.
                entities.find { it.uid == task.downloadId }?.let {
                    startTask(task, it)
                    slots--
                }
            }
        }
    }

    class Migration1To2 : Migration(1, 2) {
        /**
         * The three region columns are nullable, so existing rows get null.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionLength INTEGER")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionStart INTEGER")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN regionEnd INTEGER")
        }
    }

    class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("DROP INDEX index_HLSDownload_url")
        }
    }

    class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN fileUri TEXT")
        }
    }

    class Migration4To5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN bandwidth INTEGER")
        }
    }

    class Migration5To6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaUrl TEXT")
            // SQLite needs a default to add a NOT NULL column to a table that already has rows,
            // hence the DEFAULT on type and downloadParentId.
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN downloadParentId INTEGER DEFAULT ${Int.MIN_VALUE} NOT NULL")
        }
    }

    class Migration6To7 : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Every media column is NOT NULL with a default, so older rows read as 0 bytes, status
            // 'UNKNOWN' and -1 downloaded segments.
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedBytes INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSize INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaStatus TEXT DEFAULT 'UNKNOWN' NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaTotalSegments INTEGER DEFAULT 0 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegments INTEGER DEFAULT -1 NOT NULL")
            database.execSQL("ALTER TABLE HLSDownload ADD COLUMN mediaDownloadedSegmentsFilePos INTEGER DEFAULT 0 NOT NULL")
        }
    }
}

/**
 * Extension that hands the receiver to Logger.error.
 */
internal fun Throwable.logger() = Logger.error(this)
