/*
 * Downloads an HLS media playlist into a single output file, optionally limited to a time window.
 * downloadStream first fetches the playlist text into playlistLines. parsePlaylist then turns that
 * text into segment URLs, durations and byte ranges. Segments are fetched three at a time with
 * async and handed, in playlist order, to joinSegments, which writes into the output stream.
 * Progress fields stay on the instance, so a later call can continue after lastCompletedSegment.
 * status and the coroutine Job are checked between steps, and a finally block always drops open
 * connections and the temporary segment folder.
 */
package app.downloader.hls

import android.content.Context
import android.net.Uri
import android.os.Build
import dalraria.StorageManager2
import dalraria.StorageHandler
import com.code.app.downloader.model.DownloadStatus
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import playlist.ByteRange
import playlist.PlaylistInfo
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import logging.Logger
import app.storage.UriOutputStream
import app.storage.getExternalCacheRoots
import app.storage.getPathFromUri
import app.storage.getPersistedPermissions
import util.ListUtils

/**
 * startOffset and endOffset are compared with cumulative segment durations in milliseconds.
 * bitrate is multiplied by seconds and divided by 8, which gives bytes when it is given in bits
 * per second.
 */
class StreamDownload(internal val appContext: Context, private val downloadId: Int, private val startOffset: Long, private val endOffset: Long, private val bitrate: Long) {
    var downloadedBytes: Long = 0
    /**
     * Estimated size of the selected window, refined during the loop and replaced by
     * downloadedBytes once the download completes.
     */
    var totalBytes: Long = 0
    /**
     * Segment count from the previous parse. When it is nonzero on entry, it is compared with the
     * new count to decide whether resume state is kept.
     */
    var segmentCount = 0
    /**
     * Output stream position after the last joined batch, passed to joinSegments as the starting
     * offset for the next batch.
     */
    var lastSegmentBytes: Long = 0
    /**
     * -1 means no segment has completed yet. The loop resumes at this value plus one when it is
     * not below the start index.
     */
    var lastCompletedSegment = -1
    internal var outputFile: UriOutputStream? = null
    private var outputUri: Uri? = null
    internal val storageHelper: StorageHandler = StorageManager2.getHandler(appContext)
    /**
     * Connections held here are disconnected and removed by closeConnections, which runs in
     * downloadStream's finally block.
     */
    internal val activeConnections = LinkedBlockingQueue<HttpURLConnection>()

    // Progress callback
    var progressCallback: ((downloadId: Int, progress: Float, downloadedBytes: Long, totalBytes: Long, speed: Long, eta: Long, lastCompletedSegment: Int, segmentCount: Int, lastSegmentBytes: Long) -> Unit)? = null

    // Download status
    var status: DownloadStatus = DownloadStatus.ADDED
        set(value) {
            synchronized(field) {
                field = value
            }
        }

    /**
     * Disconnects each queued connection and logs any failure without rethrowing, so one failing
     * connection does not stop the rest from being closed. The queue is emptied afterwards.
     */
    internal fun closeConnections() {
        // Cleanup connections
        for (connection in activeConnections) {
            try {
                connection.disconnect()
            } catch (e: Throwable) {
                Logger.warn("Clean connection error")
                Logger.error(e)
            }
        }
        activeConnections.clear()
    }

    @Throws(IOException::class)
    private fun readPlaylist(playlistUrl: URL) {
        // Replaces playlistLines with the lines of the HTTP response. The connection is
        // disconnected in finally even if connecting or reading throws.
        val connection = playlistUrl.openConnection() as HttpURLConnection
        try {
            // Set User-Agent
            connection.setRequestProperty("User-Agent", appContext.getString(R.string.user_agent_string, Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY))
            connection.connect()
            var line: String?
            playlistLines.clear()
            BufferedReader(InputStreamReader(connection.inputStream)).use { bufRead ->
                while (bufRead.readLine().also { line = it } != null) {
                    playlistLines.add(line!!)
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    @Throws(MalformedURLException::class)
    private fun parsePlaylist(inputUrl: URL): PlaylistInfo {
        var url: URL
        val segmentUrls = LinkedList<URL>()
        val segmentTimes = ArrayList<Float>()
        val byteRanges = ArrayList<ByteRange>()
        var duration = 0f
        var line: String
        var elements: List<String>

        // Parse playlist
        val utils = PlaylistDownload
        for (i in playlistLines.indices) {
            // Trimming drops spaces and every control character, since all of them compare at or
            // below ' '.
            line = playlistLines[i].trim { it <= ' ' }
            if (line.isEmpty()) continue

            // "#EXTINF:9.5,title" splits to "9.5,title" and then to "9.5", which adds 9.5 seconds.
            // An unparseable duration adds nothing, so segmentTimes can end up shorter than
            // segmentUrls.
            if (line.startsWith("#EXTINF")) {
                elements = line.split(":")
                if (elements.size >= 2) {
                    elements = elements[1].split(",")
                    try {
                        val s = elements[0].toFloat()
                        duration += s
                        segmentTimes.add(s)
                    } catch (ignored: Throwable) {
                    }
                }
            } else if (line.startsWith("#EXT-X-MAP")) {
                // The map (initialisation) section gets a zero-length duration and its own URL, so
                // it is fetched and joined like an ordinary segment placed ahead of the media
                // segments.
                segmentTimes.add(0f)
                // URI
                val attrValue = utils.parseAttribute(line, "URI")
                url = if (!attrValue.startsWith("http")) {
                    URL("${if (attrValue.startsWith("/")) "${inputUrl.protocol}://${inputUrl.authority}" else baseUrl(inputUrl)}$attrValue")
                } else {
                    URL(attrValue)
                }
                segmentUrls.add(url)

                // BYTE-RANGE
                val byteRangeStr = utils.findAttribute(line, "BYTERANGE")
                if (byteRangeStr.isNotEmpty()) {
                    elements = byteRangeStr.split("@")
                    val length = elements.firstOrNull()?.toIntOrNull()
                    val offset = elements.getOrNull(1)?.toIntOrNull()
                    if (length != null && length > 0) {
                        byteRanges.add(ByteRange(length, offset ?: 0))
                    }
                } else {
                    byteRanges.add(ByteRange(-1, 0))
                }
            } else if (line.startsWith("#EXT-X-BYTERANGE")) {
                elements = line.split(":")
                if (elements.size >= 2) {
                    elements = elements[1].split("@")
                    val length = elements.firstOrNull()?.toIntOrNull()
                    val offset = elements.getOrNull(1)?.toIntOrNull()
                    // A non-positive or unparseable length adds no entry. Without an offset the
                    // range follows the previous one.
                    if (length != null && length > 0) {
                        // After a range of 500@1000, "#EXT-X-BYTERANGE:300" yields 300@1500. If
                        // there is no previous range or its length is not positive, the offset
                        // becomes 0.
                        byteRanges.add(ByteRange(length, offset ?: byteRanges.lastOrNull()?.takeIf { it.length > 0 }?.let { it.offset + it.length } ?: 0))
                    }
                }
            } else if (!line.startsWith("#")) {
                url = if (!line.startsWith("http")) {
                    URL("${if (line.startsWith("/")) "${inputUrl.protocol}://${inputUrl.authority}" else baseUrl(inputUrl)}$line")
                } else {
                    URL(line)
                }
                segmentUrls.add(url)
                // A segment without its own range gets ByteRange.ZERO, so ranges stay aligned
                // with segmentUrls by index.
                while (byteRanges.size < segmentUrls.size) byteRanges.add(ByteRange.ZERO)
            }
        }
        return PlaylistInfo(duration, segmentUrls, segmentTimes, byteRanges)
    }

    fun baseUrl(input: URL): String {
        val url = input.toString()
        val index = url.lastIndexOf('/')
        return url.substring(0, index + 1)
    }

    /**
     * Adds up durations in milliseconds and returns the first index whose cumulative end reaches
     * offset. With times [10, 10, 10], offset 15000 returns 1 and offset 0 returns 0. An offset
     * past the end returns the last index, and an empty list returns -1.
     */
    private fun findSegmentIndex(segmentTimes: List<Float>, offset: Long): Int {
        var duration = 0f
        for (i in segmentTimes.indices) {
            duration += segmentTimes[i] * 1000 // in ms
            if (duration >= offset) {
                return i
            }
        }
        return segmentTimes.size-1
    }

    private fun reportProgress(progress: Float, speed: Long, downloadedBytes: Long, totalBytes: Long, lastSegmentIndex: Int, segmentCount: Int, lastSegmentBytes: Long) {
        // The ETA is in milliseconds, and the integer division happens before scaling. For
        // example, 2500 remaining bytes at 1000 bytes/s gives 2 × 1000 = 2000.
        val eta = if (speed > 0) {
            ((totalBytes - downloadedBytes) / speed) * 1000
        } else {
            0L
        }
        // Once the status is CANCELLED, no further callbacks are delivered.
        if (status != DownloadStatus.CANCELLED) {
            progressCallback?.invoke(downloadId, progress, downloadedBytes, totalBytes, speed, eta, lastSegmentIndex, segmentCount, lastSegmentBytes)
        }
    }

    /**
     * Cancellation only takes effect at the points where this is called, by throwing
     * CancellationException when the status is CANCELLED or the Job is no longer active.
     */
    internal fun checkCancelled(scope: CoroutineScope) {
        if (status == DownloadStatus.CANCELLED || scope.coroutineContext[Job]?.isActive == false) {
            throw CancellationException("Download was cancelled")
        }
    }

    /**
     * Returns outFile unchanged when it succeeds. Any failure, including cancellation, propagates
     * after the cleanup in finally.
     */
    suspend fun downloadStream(outFile: String, streamUrl: URL, segmentsFolder: String?, progressCallback: (downloadId: Int, progress: Float, downloadedBytes: Long, totalBytes: Long, speed: Long, eta: Long, lastCompletedSegment: Int, segmentCount: Int, lastSegmentBytes: Long) -> Unit): String {
        return withContext(Dispatchers.Default) {
            // Set progress callback
            this@StreamDownload.progressCallback = progressCallback

            var tempSegmentFolder: File? = null
            try {
                Logger.info("download url: $streamUrl")

                // Create output sub-folder
                val downloadFolder = File(outFile).parentFile!!
                if (!storageHelper.exists2(downloadFolder.absolutePath)) {
                    storageHelper.createFolder(appContext, downloadFolder.absolutePath)
                }

                // Get segments dir
                val cacheFolder = PlaylistDownload.getDownloadFile(appContext, downloadId)
                // Without an explicit segmentsFolder, "/x/video.mp4" uses the folder "video" under
                // the cache folder for this downloadId.
                val localSegmentsFolder = segmentsFolder ?: File(outFile).nameWithoutExtension
                val segmentsDir = File(cacheFolder, localSegmentsFolder)
                tempSegmentFolder = segmentsDir
                if (!storageHelper.exists2(segmentsDir.absolutePath)) {
                    storageHelper.createFolder(appContext, segmentsDir.absolutePath)
                }

                // Abort if cancelled
                checkCancelled(this)

                // Create output mediafile
                var openError: Throwable? = null
                // The open error is captured so that the exception thrown below can carry
                // diagnostics: the storage root, the persisted permission URIs and the external
                // cache roots.
                val localOutputFile = try {
                    storageHelper.getFileDetails(appContext, outFile)
                } catch (e: Throwable) {
                    openError = e
                    null
                }
                if (localOutputFile == null) {
                    // If building these diagnostics throws, the original open error becomes the
                    // cause instead.
                    val cause: Throwable? = try {
                        val grantedPerms = getPersistedPermissions(appContext).joinToString { it.uri.toString() }
                        IOException("Could not create out stream for $outFile, perm path: ${storageHelper.getStorageRoot(appContext, outFile)?.rootPath}, granted perms: [$grantedPerms], ext paths: [${getExternalCacheRoots(appContext).joinToString()}]", openError)
                    } catch (e: Throwable) {
                        openError
                    }
                    val message = openError?.message ?: appContext.getString(R.string.error_permission_not_granted)
                    throw Exception(message, cause)
                }
                // use closes the output stream when the block ends, including when an exception or
                // cancellation is thrown.
                localOutputFile.use { outputStream ->
                    this@StreamDownload.outputFile = outputStream
                    this@StreamDownload.outputUri = localOutputFile.uri
                    try {
                        getPathFromUri(appContext, localOutputFile.uri)
                    } catch (e: Throwable) {
                        Logger.errorWithMessage(e, "Error get real path for uri $outputUri")
                    }

                    checkCancelled(this)

                    // Read and parse playlist
                    readPlaylist(streamUrl)
                    val playlistInfo = parsePlaylist(streamUrl)
                    val segmentUrls = playlistInfo.segmentUrls
                    val segmentTimes = playlistInfo.segmentTimes
                    val byterangeList = playlistInfo.byteRanges

                    // Only restore if total segments are equals previous (and current segments count > 0)
                    if (segmentCount > 0) {
                        // For example, a previous run stored 40 segments with lastCompletedSegment
                        // 11. If the playlist still lists 40 and the output is not empty, the loop
                        // starts at 12. Otherwise it restarts from the window start.
                        if (segmentCount != segmentUrls.size || outputStream.size() == 0L) {
                            lastCompletedSegment = -1
                            lastSegmentBytes = 0
                            downloadedBytes = 0
                            Logger.warn("PlaylistDownload resume fail different total segments $segmentCount # ${segmentUrls.size}")
                        }
                    }
                    segmentCount = segmentUrls.size

                    // Auto-Adjust startIndex/endIndex to valid range
                    val startIndex = maxOf(0, minOf(findSegmentIndex(segmentTimes, startOffset), segmentUrls.size - 1))
                    var endIndex = findSegmentIndex(segmentTimes, endOffset)
                    // An end index of 0 or -1, for example when endOffset is 0, is treated as "to
                    // the end of the playlist".
                    if (endIndex <= 0) {
                        endIndex = segmentUrls.size - 1
                    }
                    endIndex = minOf(segmentUrls.size - 1, endIndex)

                    // Parallel download
                    var i = if (lastCompletedSegment >= startIndex) lastCompletedSegment + 1 else if (startIndex >= 0) startIndex else 0
                    while (i <= endIndex) {
                        checkCancelled(this)

                        // Measure download time
                        val downloadStartTime = System.currentTimeMillis()

                        // Produce Job
                        val url1 = ListUtils.getOrNullInRange(segmentUrls, i, endIndex)
                        val job1 = if (url1 != null) {
                            val byteRange1 = byterangeList.getOrNull(i) ?: ByteRange.ZERO
                            async { downloadSegment(url1, i, segmentsDir, byteRange1.length, byteRange1.offset) }
                        } else null
                        val url2 = ListUtils.getOrNullInRange(segmentUrls, i+1, endIndex)
                        val job2 = if (url2 != null) {
                            val byteRange2 = byterangeList.getOrNull(i+1) ?: ByteRange.ZERO
                            async { downloadSegment(url2, i+1, segmentsDir, byteRange2.length, byteRange2.offset) }
                        } else null
                        val url3 = ListUtils.getOrNullInRange(segmentUrls, i+2, endIndex)
                        val job3 = if (url3 != null) {
                            val byteRange3 = byterangeList.getOrNull(i+2) ?: ByteRange.ZERO
                            async { downloadSegment(url3, i+2, segmentsDir, byteRange3.length, byteRange3.offset) }
                        } else null

                        // Jobs in parallel
                        val list = listOf(job1?.await(), job2?.await(), job3?.await())

                        // Stop measure download time
                        val downloadTime = System.currentTimeMillis() - downloadStartTime

                        checkCancelled(this)

                        // Download result
                        val bytesDownloaded = downloadSegments(list, outputStream, lastSegmentBytes)
                        // Segments counted up to the last non-empty result, at least one
                        var numberOfSegmentsDownloaded = 1
                        // Results [a, null, c] count as 3, while [a, null, null] or an all-null
                        // batch count as 1.
                        if (list.getOrNull(0) != null) {
                            numberOfSegmentsDownloaded = 1
                        }
                        if (list.getOrNull(1) != null) {
                            numberOfSegmentsDownloaded = 2
                        }
                        if (list.getOrNull(2) != null) {
                            numberOfSegmentsDownloaded = 3
                        }

                        // Update Progress
                        downloadedBytes += bytesDownloaded
                        // For example, i = 12 with three results gives 14.
                        lastCompletedSegment = i + numberOfSegmentsDownloaded - 1
                        lastSegmentBytes = outputStream.position

                        // Update bytes estimate
                        if (totalBytes == 0L || downloadedBytes >= totalBytes) {
                            if (bitrate > 0) {
                                // Calculate total bytes usign bitrate
                                totalBytes = (segmentTimes.subList(startIndex, (endIndex+1).coerceAtMost(segmentCount)).sum() * bitrate / 8).toLong()
                            } else {
                                // Average total bytes based on downloadedBytes/downloadedSegments
                                val totalEstimate = (endIndex - startIndex + 1) * bytesDownloaded / numberOfSegmentsDownloaded
                                if (totalEstimate > totalBytes) {
                                    totalBytes = totalEstimate
                                }
                            }
                        }

                        // Update Speed
                        val speed = if (downloadTime > 0) (bytesDownloaded / (downloadTime * 0.001f)).toLong() else 0L
                        // Progress is the fraction of the window completed. With start 0, end 19
                        // and last completed 14, it is 15/20 = 0.75.
                        val progress = if (segmentCount > 0) (lastCompletedSegment-startIndex+1f) / (endIndex-startIndex+1f) else 0f

                        // Send progress callback
                        reportProgress(progress, speed, downloadedBytes, totalBytes, lastCompletedSegment, segmentCount, lastSegmentBytes)

                        // The loop stops once a batch starts exactly at endIndex. Otherwise it
                        // advances by three and exits when i passes endIndex.
                        if (i == endIndex) {
                            break
                        }
                        i += 3
                    }

                    // Complete
                    totalBytes = downloadedBytes
                    reportProgress(1f, 0, downloadedBytes, totalBytes, lastCompletedSegment, segmentCount, lastSegmentBytes)
                    status = DownloadStatus.COMPLETED
                }
            } finally {
                // Cleanup
                closeConnections()
                tempSegmentFolder?.let { storageHelper.deleteFile(appContext, it) }
            }

            // Return local mediafile path
            outFile
        }
    }

    /**
     * Runs the top-level downloadSegment on the Default dispatcher with this coroutine as its
     * scope and returns its result unchanged.
     */
    private suspend fun downloadSegment(url: URL, index: Int, segmentsFolder: File, byteLength: Int, byteOffset: Int): Pair<Long, File>? {
        return withContext(Dispatchers.Default) {
            downloadSegment(this, byteLength, byteOffset, segmentsFolder, index, url)
        }
    }

    /**
     * Runs joinSegments on the Default dispatcher and returns its byte count for the batch.
     */
    private suspend fun downloadSegments(list: List<Pair<Long, File?>?>, outputStream: UriOutputStream, previousSegmentOffset: Long): Long {
        return withContext(Dispatchers.Default) {
            joinSegments(this, outputStream, previousSegmentOffset, list)
        }
    }

    /**
     * Shared between readPlaylist, which refills it, and parsePlaylist, which reads it, so these
     * two calls must happen in that order.
     */
    private val playlistLines = ArrayList<String>()

    /** Stops the running download: closes its connections and its output. */
    suspend fun cancel() = StreamCancelContinuation(this)()

    fun getAppContext(): Context {
        return appContext
    }

    fun getOutputUri(): Uri? {
        return outputUri
    }

    fun getDownloadId(): Int {
        return downloadId
    }

    fun getEndOffset(): Long {
        return endOffset
    }

    fun getStartOffset(): Long {
        return startOffset
    }

}
