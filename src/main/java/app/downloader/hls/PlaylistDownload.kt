/*
 * Runs one playlist download for a given id on a coroutine scope. An optional FetchPlaylist
 * request reads the playlist, picks a variant and then calls startDownload. startDownload seeds
 * one StreamDownload, or two when separate video and audio URLs are given, from the counters
 * stored in entity, and relays their progress to the listeners. With two streams it writes
 * temporary part files into the id's working folder and passes them to MuxingContinuation to build
 * the output file. Status is shared state: setStatus copies it onto the active stream downloaders,
 * and cancel sets CANCELLED first so later failures are only logged. The companion parses
 * playlist-line attributes and locates the per-id working folder.
 */
package app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.FileInfo
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import errors.PlaylistException
import hls.download.HlsDownload
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dalraria.StorageHandler
import dalraria.StorageManager2
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.math.absoluteValue

/** Downloads a playlist stream and, when a separate audio stream is given, merges both into one file. */
class PlaylistDownload(
    val context: Context,
    val downloadId: Int,
    val downloadFile: String,
    private val rangeStart: Long,
    private val rangeEnd: Long,
    val fileSize: Long,
    var listener: PlaylistListener? = null,
    private var secondaryListener: PlaylistListener? = null,
    scope: CoroutineScope? = null,
) {
    /**
     * Every callback receives this download's own id as its first argument; in split mode video
     * progress goes to listener and audio progress only to secondaryListener, and this class
     * itself never calls onQueued.
     */
    interface PlaylistListener {
        /** Called immediately when this Download is added to queue */
        fun onQueued(downloadId: Int)

        /** Called when downloading starts. */
        fun onDownloading(downloadId: Int)

        /**
         * Called when the download progress changes.
         */
        fun onProgress(
            downloadId: Int,
            progress: Float,
            downloadedBytes: Long,
            totalBytes: Long,
            downloadSpeed: Long,
            eta: Long,
            downloadedSegment: Int,
            totalSegment: Int,
            downloadedSegmentBytes: Long,
        )

        /** Called when downloading completed. */
        fun onCompleted(downloadId: Int, uri: Uri?, fileName: String?, lastModified: Long)

        /** Called when merging video and audio part to one file. */
        fun onMerging(downloadId: Int)

        /** Called when an error occurred while downloading. */
        fun onError(downloadId: Int, e: Throwable)

        /** Called when downloading cancelled by user or system. */
        fun onCancelled(downloadId: Int)

        /** Called when downloading stopped by user. */
        fun onStopped(downloadId: Int)
    }

    /**
     * Obtained once per instance; it creates the working folder, builds the completed file's URI,
     * reads its size and deletes the working folder.
     */
    val storage: StorageHandler = StorageManager2.instance.getHandler(context)
    /**
     * Without a caller scope a private IO scope with a SupervisorJob is made, so one failed child
     * job does not cancel the scope, and later launches such as cancel() still run.
     */
    private val scope = scope ?: CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Current download state. */
    var status: DownloadStatus = DownloadStatus.ADDED
        /**
         * Only setStatus writes it, which keeps the stream downloaders' status in step with this
         * one.
         */
        private set

    var fetchPlaylist: FetchPlaylist? = null
    /**
     * Holds whichever stage ran last: FetchPlaylist.execute and startDownload both assign it, so
     * cancel() cancels and joins the current stage.
     */
    var downloadJob: Job? = null
    /**
     * Kept so setStatus and cancel can reach the running streams; null before startDownload builds
     * them and again after cancel.
     */
    private var videoDownloader: StreamDownload? = null
    private var audioDownloader: StreamDownload? = null

    /**
     * Must be assigned before startDownload runs, because both branches read their resume counters
     * from it; if it is not, the access throws inside the coroutine and is reported through the
     * catch below as an error.
     */
    lateinit var entity: HlsDownload

    /**
     * Downloads [downloadUrl] into [outputFile]; when [mediaUrl] is given, downloads it as well and
     * merges both streams into [outputFile].
     */
    @Throws(IOException::class)
    fun startDownload(outputFile: String, downloadUrl: String, mediaUrl: String?) {
        // Any earlier job of this instance is asked to stop before the new one is launched.
        fetchPlaylist = null
        downloadJob?.cancel()

        // Applies the same rule as the catch block to exceptions that reach the launched job
        // itself: cancellation or CANCELLED status is only logged, anything else sets ERROR and
        // notifies the listener.
        val downloadExceptionHandler = CoroutineExceptionHandler { _, e ->
            if (status != DownloadStatus.CANCELLED && e !is CancellationException) {
                timber.log.Timber.e(e)
                setStatus(DownloadStatus.ERROR)
                listener?.onError(downloadId, e)
            } else {
                timber.log.Timber.i("CoroutineExceptionHandler: PlaylistDownload cancelled: %s", e.message)
            }
        }
        // Stored so cancel() can cancel it and then join it before sending onStopped.
        downloadJob = scope.launch(downloadExceptionHandler) {
            try {
                // single stream only.
                if (mediaUrl.isNullOrEmpty()) {
                    // Seeded with the segment, file-position and byte counters stored in entity;
                    // split mode seeds its video part from the same fields.
                    val videoDownload = StreamDownload(
                        context,
                        downloadId,
                        rangeStart,
                        rangeEnd,
                        fileSize,
                    ).apply {
                        // Assigned inside apply, before downloading begins, so setStatus and
                        // cancel reach this downloader from the start.
                        videoDownloader = this
                        lastCompletedSegment = entity.downloadedSegments
                        segmentCount = entity.totalSegments
                        lastSegmentBytes = entity.downloadedSegmentsFilePos
                        downloadedBytes = entity.downloadedBytes
                        totalBytes = entity.totalSize
                    }

                    // Called after the downloader is stored, so DOWNLOADING is pushed to it as
                    // well.
                    setStatus(DownloadStatus.DOWNLOADING)
                    listener?.onDownloading(downloadId)

                    // In single-stream mode the data goes straight to outputFile, and the returned
                    // value is passed as fileName to onCompleted.
                    val file = videoDownload.downloadStream(
                        outputFile,
                        URL(downloadUrl),
                        "video",
                    ) { downloadId, progress, downloadedBytes, totalBytes,
                        downloadSpeed, eta,
                        downloadedSegment, totalSegment, downloadedSegmentBytes,
                        ->
                        listener?.onProgress(
                            downloadId,
                            progress,
                            downloadedBytes,
                            totalBytes,
                            downloadSpeed,
                            eta,
                            downloadedSegment,
                            totalSegment,
                            downloadedSegmentBytes,
                        )
                    }

                    // COMPLETED is set before onCompleted, so a listener that reads status during
                    // the callback sees the final state.
                    setStatus(DownloadStatus.COMPLETED)
                    listener?.onCompleted(
                        downloadId,
                        videoDownload.getOutputUri(),
                        file,
                        videoDownload.totalBytes,
                    )
                    // The working folder is handed to storage for deletion only here, after
                    // success; on error or cancellation this line is not reached.
                    storage.deleteFile(context, getDownloadFile(context, downloadId))
                } else {
                    // split stream: video
                    val videoDownload = StreamDownload(
                        context,
                        downloadId,
                        rangeStart,
                        rangeEnd,
                        fileSize,
                    ).apply {
                        videoDownloader = this
                        lastCompletedSegment = entity.downloadedSegments
                        segmentCount = entity.totalSegments
                        lastSegmentBytes = entity.downloadedSegmentsFilePos
                        downloadedBytes = entity.downloadedBytes
                        totalBytes = entity.totalSize
                    }

                    // split stream: audio
                    val audioDownload = StreamDownload(
                        context,
                        downloadId,
                        rangeStart,
                        rangeEnd,
                        0L,
                    ).apply {
                        // Audio is built with a fileSize of 0L and seeded from the entity's
                        // media-prefixed counters, so its resume state is kept apart from the
                        // video's.
                        audioDownloader = this
                        lastCompletedSegment = entity.mediaDownloadedSegments
                        segmentCount = entity.mediaTotalSegments
                        lastSegmentBytes = entity.mediaDownloadedSegmentsFilePos
                        downloadedBytes = entity.mediaDownloadedBytes
                        totalBytes = entity.mediaTotalSize
                    }

                    setStatus(DownloadStatus.DOWNLOADING)
                    listener?.onDownloading(downloadId)

                    // Both part files sit in the id's working folder; for id 42 the video part is
                    // named "42_tmp_video.mp4".
                    val tmpVideo = getTempFilePath("tmp_video.mp4")
                    val tmpAudio = getTempFilePath("tmp_audio.m4a")

                    // start downloading
                    val videoDeferred = async {
                        // Video and audio are downloaded concurrently as children of downloadJob,
                        // each into its own part file.
                        videoDownload.downloadStream(
                            tmpVideo,
                            URL(downloadUrl),
                            "video",
                        ) { downloadId, progress, downloadedBytes, totalBytes,
                            downloadSpeed, eta,
                            downloadedSegment, totalSegment, downloadedSegmentBytes,
                            ->
                            listener?.onProgress(
                                downloadId,
                                progress,
                                downloadedBytes,
                                totalBytes,
                                downloadSpeed,
                                eta,
                                downloadedSegment,
                                totalSegment,
                                downloadedSegmentBytes,
                            )
                        }
                    }

                    // Audio progress goes only to secondaryListener, so the primary listener sees
                    // just the video's numbers.
                    val audioDeferred = async {
                        audioDownload.downloadStream(
                            tmpAudio,
                            URL(mediaUrl),
                            "audio",
                        ) { downloadId, progress, downloadedBytes, totalBytes,
                            downloadSpeed, eta,
                            downloadedSegment, totalSegment, downloadedSegmentBytes,
                            ->
                            secondaryListener?.onProgress(
                                downloadId,
                                progress,
                                downloadedBytes,
                                totalBytes,
                                downloadSpeed,
                                eta,
                                downloadedSegment,
                                totalSegment,
                                downloadedSegmentBytes,
                            )
                        }
                    }

                    // Both parts must finish before merging; if either download throws, await
                    // rethrows it here and the catch below handles it.
                    val videoFile = videoDeferred.await()
                    val audioFile = audioDeferred.await()

                    // onMerging is sent only in split mode, between the end of downloading and
                    // onCompleted.
                    listener?.onMerging(downloadId)

                    // The merge runs on the IO dispatcher, and its result is the path used for the
                    // URI, the fileName and the size below.
                    val file = withContext(Dispatchers.IO) {
                        // muxing video and audio
                        MuxingContinuation(this@PlaylistDownload, videoFile, audioFile, outputFile)()
                    }

                    // delete temp part files if possible
                    File(videoFile).delete()
                    // The Boolean results of delete are not checked, so a part file that cannot be
                    // removed does not fail a finished download.
                    File(audioFile).delete()

                    setStatus(DownloadStatus.COMPLETED)
                    // Unlike single-stream mode, the URI and size come from storage for the merged
                    // file rather than from a StreamDownload.
                    listener?.onCompleted(
                        downloadId,
                        storage.getUriForFile(context, file, true),
                        file,
                        storage.getFileSize(file),
                    )
                    storage.deleteFile(context, getDownloadFile(context, downloadId))
                }
            } catch (e: Throwable) {
                // A user cancel sets CANCELLED before the job is cancelled, so its failures land
                // in this branch's else part and never produce onError.
                if (status != DownloadStatus.CANCELLED && e !is CancellationException) {
                    timber.log.Timber.e(e)
                    setStatus(DownloadStatus.ERROR)
                    listener?.onError(downloadId, e)
                } else {
                    timber.log.Timber.i("FunctionTryCatch: PlaylistDownload cancelled: %s", e.message)
                }
            }
        }
    }

    /** Cancels download. */
    @Synchronized
    fun cancel(): Job {
        // Teardown runs as a new job on the scope, and the job is returned so a caller can join it
        // to know when teardown has finished; @Synchronized only guards the launch, not the work
        // inside.
        return scope.launch {
            // Set first so that error paths in jobs still running see CANCELLED and stay quiet;
            // setStatus also passes it to both stream downloaders.
            setStatus(DownloadStatus.CANCELLED)
            listener?.onCancelled(downloadId)

            try {
                // The sources are stopped before the job is cancelled; a throw from any of these
                // three calls skips the rest of this block but not the job cancellation below.
                fetchPlaylist?.cancel()

                audioDownloader?.cancel()
                videoDownloader?.cancel()
            } catch (e: Throwable) {
                timber.log.Timber.e(e)
            }

            try {
                downloadJob?.cancel()
                // join waits until the cancelled job's catch and handler have run, so onStopped
                // arrives after them.
                downloadJob?.join()
            } catch (e: Throwable) {
                timber.log.Timber.e(e)
            }

            listener?.onStopped(downloadId)

            // Clearing the references makes later setStatus calls affect only this object, and the
            // next startDownload builds fresh downloaders.
            downloadJob = null
            fetchPlaylist = null
            videoDownloader = null
            audioDownloader = null
        }
    }

    /** Change status of this Download. */
    fun setStatus(value: DownloadStatus) {
        status = value
        videoDownloader?.status = value
        audioDownloader?.status = value
    }

    /**
     * Creates the id's working folder when storage reports it missing and returns a path inside
     * it; the file itself is not created here.
     */
    fun getTempFilePath(name: String): String {
        val path = getDownloadFile(context, downloadId)

        if (!storage.exists2(path.absolutePath)) {
            storage.getOrCreateFolder(context, path)
        }

        // absoluteValue keeps a leading minus sign out of the name, so id -7 with "tmp_audio.m4a"
        // gives "7_tmp_audio.m4a".
        return File(path, "${downloadId.absoluteValue}_$name").absolutePath
    }

    companion object PlaylistHelper {
        fun parseAttribute(line: String, prefix: String): String {
            // The lookbehind skips matches preceded by an uppercase letter, digit or hyphen, so
            // for prefix BANDWIDTH in "AVERAGE-BANDWIDTH=800,BANDWIDTH=1000" only the second
            // occurrence matches; the last match wins, and lastIndexOf is the fallback when none
            // matches.
            val indexOfAttribute = Regex("(?<![A-Z0-9-])${Regex.escape(prefix)}=").findAll(line)
                .lastOrNull()?.range?.first ?: line.lastIndexOf("$prefix=")
            // The value starts right after "=", 10 characters past the match for BANDWIDTH.
            val indexOfAttributeValue = indexOfAttribute + "$prefix=".length
            val indexOfComma = line.indexOf(",", indexOfAttributeValue)

            // The value ends at the next comma or at the line end, so the example above yields
            // "1000"; all double quotes are then removed from it.
            var subStr: String = if (indexOfComma >= 0 && indexOfComma >= indexOfAttributeValue) {
                line.substring(indexOfAttributeValue, indexOfComma)
            } else {
                line.substring(indexOfAttributeValue, line.length)
            }
            subStr = subStr.replace("\"", "")
            return subStr
        }

        fun findAttribute(line: String, prefix: String): String {
            // The substring test also passes when prefix only appears inside a longer name, in
            // which case parseAttribute decides where the value starts; when it is absent, "" is
            // returned.
            return if (prefix in line) {
                parseAttribute(line, prefix)
            } else {
                ""
            }
        }

        /**
         * Gets the download folder of [id] inside the app's external files directory.
         */
        fun getDownloadFile(context: Context, id: Int): File {
            // Entries of this array may be null when a storage volume is unavailable, so the first
            // non-null one is taken, with a folder named after the app on external storage as the
            // fallback; id 42 gives ".../file_42".
            val list = context.getExternalFilesDirs("downloads")
            val file = list.firstNotNullOfOrNull { it } ?: File(
                Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name),
            )
            return File(file, "file_$id")
        }
    }

    /**
     * Inner class, so it shares the outer scope, status, listener and downloadJob; execute
     * launches fetch and then finish, and finish may call the outer startDownload.
     */
    inner class FetchPlaylist(
        private val outfile: String,
        val url: URL,
        private val isMaster: Boolean,
        private var callback: ((FileInfo?, Throwable?) -> Unit)? = null,
    ) {
        val lines = mutableListOf<String>()
        /**
         * Built from the request URL with a guessed fileName; finish reads its children,
         * bandwidth, url and mediaUrl.
         */
        val playlistInfo = url.toString().let {
            FileInfo(
                url = it,
                fileName = URLUtil.guessFileName(it, null, null).orEmpty(),
                fileSize = 0L,
                isVideo = true,
            )
        }
        /**
         * isMasterPlaylist and selectedBandwidth are read by finish to choose a variant;
         * httpStatusCode goes into the final PlaylistException, or -1 when it is null.
         */
        var isMasterPlaylist: Boolean = false
        var selectedBandwidth: Long = 0L
        private var retryCount: Int = 0
        var httpStatusCode: Int? = null
        private var byteCount: Long = 0L
        var connection: HttpURLConnection? = null

        @Throws(IOException::class)
        fun finish() {
            // isMasterPlaylist describes the fetched content while isMaster decides whether a
            // download starts; with isMaster false only the callback fires.
            if (isMasterPlaylist) {
                if (fileSize <= 0L && isMaster) {
                    // uses highest quality available.
                    val index = playlistInfo.children?.maxByOrNull { it.bandwidth } ?: playlistInfo
                    callback?.invoke(index, null)
                    startDownload(outfile, index.url, index.mediaUrl)
                } else if (isMaster) {
                    // uses the variant whose bandwidth matches fileSize.
                    val index = playlistInfo.children?.firstOrNull { it.bandwidth == selectedBandwidth }
                        ?: playlistInfo
                    callback?.invoke(index, null)
                    startDownload(outfile, index.url, index.mediaUrl)
                } else {
                    callback?.invoke(playlistInfo, null)
                }
            } else if (isMaster) {
                callback?.invoke(playlistInfo, null)
                startDownload(outfile, playlistInfo.url, playlistInfo.mediaUrl)
            } else {
                callback?.invoke(playlistInfo, null)
            }
            // Cleared so that a later call to finish, or the error path in execute, does not
            // invoke it again.
            callback = null
        }

        fun resolveUrl(url: String, base: URL): URL? {
            var mutableUrl = url
            if (!mutableUrl.startsWith("http")) {
                val path = if (mutableUrl.startsWith("/")) "${base.protocol}://${base.authority}" else base.toString().let {
                    it.substring(0, it.lastIndexOf('/') + 1)
                }
                mutableUrl = path + mutableUrl
            }

            return try {
                URL(mutableUrl)
            } catch (e: MalformedURLException) {
                timber.log.Timber.e(e)
                null
            }
        }

        /** Requests the playlist at [url], reads its lines and its variants. */
        private suspend fun fetch() {
            withContext(Dispatchers.IO) {
                try {
                    FetchPlaylistContinuation(this@FetchPlaylist, this@PlaylistDownload)()
                } finally {
                    // The connection is disconnected in finally, whether the request succeeds or
                    // throws.
                    connection?.disconnect()
                }
            }
        }

        /** Stops the playlist request. */
        fun cancel() {
            // Disconnects on a separate job without waiting for it, so an in-progress read in
            // fetch can fail and end the fetch job.
            scope.launch {
                connection?.disconnect()
            }
        }

        /**
         * Assigns downloadJob so the outer cancel() reaches the fetch, and returns this so calls
         * can be chained.
         */
        fun execute(): FetchPlaylist {
            downloadJob = scope.launch {
                try {
                    fetch()

                    finish()
                } catch (e: Throwable) {
                    timber.log.Timber.e(e)

                    // Checked before retrying, so a cancelled fetch is never retried.
                    if (status == DownloadStatus.CANCELLED || e is CancellationException) {
                        timber.log.Timber.i("FetchPlaylist cancelled: %s", e.message)
                    } else if (retryCount < 2) {
                        // At most two retries, three attempts in all; each retry calls execute
                        // again from inside the failing job, which launches a new job and replaces
                        // downloadJob.
                        retryCount++
                        timber.log.Timber.d("FetchPlaylist retry $retryCount")
                        execute()
                    } else {
                        // Status is not changed to ERROR here; the error only reaches the callback
                        // and listener.onError.
                        val error = PlaylistException(httpStatusCode ?: -1, e)

                        callback?.invoke(null, error)
                        listener?.onError(downloadId, error)
                    }
                }
            }

            return this
        }
    }
}
