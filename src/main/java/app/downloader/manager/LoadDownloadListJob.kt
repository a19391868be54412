/*
 * Builds DownloadUpdate items from the downloader's records and the HLS entries, refreshes the
 * manager's shared download list with them, and answers one filtered, sorted and paged slice with
 * a summary. A job is made with the lists already read. The run method takes manager.listLock, and
 * load then maps the records on the IO dispatcher and merges them with manager.downloads on the
 * calling context. After that it may refresh notifications, then filters by status and type,
 * sorts, regroups by status and cuts out the page. The callback gets an empty list when the page
 * falls outside the result, and the summary always covers the whole filtered list.
 */
package app.downloader.manager

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.tonyodev.fetch2.Download
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import dalraria.StorageManager2
import java.io.File
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * A filterByStatus of UNKNOWN or a filterByType of -1 turns that filter off; page counts from
 * zero.
 */
class LoadDownloadListJob(
    private val manager: TotalDownloadManager,
    private val showSummary: Boolean,
    private val sort: SortOrder,
    private val page: Int,
    private val pageSize: Int,
    private val callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)?,
    private val fetchDownloads: List<Download>,
    private val hlsDownloads: List<DownloadUpdate>,
    private val filterByStatus: DownloadStatus,
    private val filterByType: Int,
) {
    /**
     * Rebuilds manager.downloads, then filters, sorts, groups by status and pages a copy; the
     * callback runs after the IO block, in the caller's context. One job at a time, so an older
     * list never replaces a newer one and each answer pages its own rebuild.
     */
    suspend fun run() = manager.listLock.withLock { load() }

    /** The downloads in the service's list when the job was made, as the lists were handed over. */
    private val listedBefore = manager.downloads.mapTo(HashSet()) { it.downloadId }

    private suspend fun load() {
        // This pass's entries, with HLS downloads appended after the fetched ones, are built
        // aside and swapped in at once (below), so events for downloads still find them meanwhile.
        val rebuilt = ArrayList<DownloadUpdate>()
        withContext(Dispatchers.IO) {
            // One storage handler serves the whole pass, both for building URIs and for checking
            // whether files exist.
            val storageHandler = StorageManager2.instance.getHandler(manager.context)
            fetchDownloads.forEach { fetchDownload ->
                val downloadUpdate = DownloadUpdate().apply {
                    val extras = fetchDownload.extras
                    downloadUrl = fetchDownload.url
                    downloadId = fetchDownload.id
                    downloadUid = extras.getString("data_uid", "")
                    downloadTitle = extras.getString("data_title", "")
                    downloadThumb = extras.getString("data_thumb", "")
                    downloadGroupUid = extras.getString("data_group_uid", "")
                    downloadGroupTitle = extras.getString("data_group_title", "")
                    metadata = extras.getString("data_metadata", "")
                    // Kept null when the download has none, so its users fall back to the download URL.
                    downloadOriginalUrl = extras.map["data_original_url"]
                    // Float division: 50 of 200 bytes gives 0.25, while a total of zero gives NaN
                    // or Infinity instead of throwing.
                    downloadProgress = fetchDownload.downloaded * 1f / fetchDownload.total
                    downloadedBytesPerSecond = fetchDownload.downloadedBytesPerSecond
                    etaInMilliSeconds = fetchDownload.etaInMilliSeconds
                    downloadedBytes = fetchDownload.downloaded
                    totalSize = fetchDownload.total
                    // Maps by the position of the downloader's status in its enum, so the order of
                    // its constants decides the result; any position past 9 throws.
                    status = when (fetchDownload.status.ordinal) {
                        0 -> DownloadStatus.UNKNOWN
                        1 -> DownloadStatus.QUEUED
                        2 -> DownloadStatus.DOWNLOADING
                        3 -> DownloadStatus.PAUSED
                        4 -> DownloadStatus.COMPLETED
                        5 -> DownloadStatus.CANCELLED
                        6 -> DownloadStatus.ERROR
                        7 -> DownloadStatus.REMOVED
                        8 -> DownloadStatus.DELETED
                        9 -> DownloadStatus.ADDED
                        else -> throw NoWhenBranchMatchedException()
                    }
                    val path = manager.resolveFilePath(fetchDownload)
                    downloadFile = path

                    // A content URI stored as the file is parsed directly; a plain path gets its
                    // URI from the storage handler.
                    downloadFileUri = if (fetchDownload.file.startsWith("content")) {
                        Uri.parse(fetchDownload.file)
                    } else {
                        storageHandler.getUriForFile(manager.context, path, false)
                    }
                    // Only completed downloads are checked on disk; any other status counts as
                    // present, so unfinished files are never marked missing.
                    if (status == DownloadStatus.COMPLETED) {
                        downloadFileExist = storageHandler.exists2(path)
                    } else {
                        downloadFileExist = true
                    }

                    // A completed file not found by its path gets a second check by its URI
                    // string, and counts as missing only when that fails too or there is no URI.
                    if (!downloadFileExist) {
                        downloadFileExist = downloadFileUri?.let { storageHandler.exists2(it.toString()) } ?: false
                    }
                    isVideo = extras.getBoolean("data_is_video", false)
                    isImage = extras.getBoolean("data_is_image", false)
                    downloadMimeType = extras.getString("data_mime_type", "")
                    // Without a stored MIME type, one is guessed from the path's extension, so
                    // clip.mp4 gives video/mp4; an unknown extension leaves it null.
                    if (downloadMimeType.isNullOrEmpty()) {
                        downloadMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension)
                    }
                    // createdAt is set only when some bytes were written to a named file that
                    // exists, so other entries have a null date when sorting by creation.
                    if (fetchDownload.downloaded > 0 && !TextUtils.isEmpty(fetchDownload.file) && downloadFileExist) {
                        createdAt = Date(fetchDownload.created)
                    }
                }
                rebuilt.add(downloadUpdate)
            }
            rebuilt.addAll(hlsDownloads)
        }
        // Swapped in on the caller's (main) thread, where the downloader's events come in order
        // after the lists that it read: the events that came since are in the entries that they
        // updated, so a fetched entry takes their state, and one removed since goes. A download
        // enqueued since is not in the lists yet: it stays, so that its events still find it.
        val live = manager.downloads.associateBy { it.downloadId }
        // Only the first fetchDownloads.size entries come from the fetched records; the HLS
        // entries after them are kept exactly as they were handed over.
        for (d in rebuilt.take(fetchDownloads.size)) live[d.downloadId]?.let {
            d.status = it.status
            d.downloadProgress = it.downloadProgress
            d.downloadedBytes = it.downloadedBytes
            d.totalSize = it.totalSize
            d.downloadedBytesPerSecond = it.downloadedBytesPerSecond
            d.etaInMilliSeconds = it.etaInMilliSeconds
        }
        // For example, an id that was in listedBefore but is no longer live is dropped, while an
        // id in neither set is kept.
        rebuilt.removeAll { it.downloadId !in live && it.downloadId in listedBefore }
        val ids = rebuilt.mapTo(HashSet()) { it.downloadId }
        // These entries are appended after the rebuilt ones, so the order is fetched records, then
        // HLS entries, then downloads enqueued since.
        val enqueued = manager.downloads.filter { it.downloadId !in ids && it.downloadId !in listedBefore }
        manager.downloads.clear()
        manager.downloads.addAll(rebuilt)
        manager.downloads.addAll(enqueued)

        if (showSummary) {
            // Notifications are refreshed from the list that was just swapped in.
            manager.updateNotifications()
        }

        val filtered = ArrayList<DownloadUpdate>()
        val filterStatus = filterByStatus
        val filterType = filterByType
        manager.downloads.forEach { download ->
            if (filterStatus != DownloadStatus.UNKNOWN) {
                val result = filterStatus == download.status ||
                        (filterStatus == DownloadStatus.DOWNLOADING && download.status == DownloadStatus.STARTED) ||
                        (filterStatus == DownloadStatus.QUEUED &&
                                (download.status == DownloadStatus.CANCELLED || download.status == DownloadStatus.ADDED))
                if (!result) {
                    return@forEach
                }
            }
            if (filterType != -1) {
                // 0 matches isGif, 1 isStaticImage, 2 isVideo, 3 isAudio and 4 isNonGifVideo; any
                // other value except -1 matches nothing, which leaves the list empty.
                val result = (filterType == 0 && download.isGif()) ||
                        (filterType == 2 && download.isVideo) ||
                        (filterType == 3 && download.isAudio) ||
                        (filterType == 1 && download.isStaticImage()) ||
                        (filterType == 4 && download.isNonGifVideo())
                if (!result) {
                    return@forEach
                }
            }
            filtered.add(download)
        }

        // Paging and regrouping work on this copy, so the order of manager.downloads is left
        // alone.
        var copy = filtered.toMutableList()
        // Titles are compared in lower case under Locale.US. compareValues puts null before any
        // value, so entries with no title or date come first in ascending order and last in
        // descending order. Any other sort order keeps the filtered order.
        when (sort) {
            SortOrder.TITLE_ASC -> Comparator<DownloadUpdate> {
                    o1, o2 -> compareValues(o1.downloadTitle?.lowercase(Locale.US), o2.downloadTitle?.lowercase(Locale.US))
            }
            SortOrder.TITLE_DESC -> Comparator<DownloadUpdate> {
                    o1, o2 -> compareValues(o2.downloadTitle?.lowercase(Locale.US), o1.downloadTitle?.lowercase(Locale.US))
            }
            SortOrder.CREATED_ASC -> Comparator<DownloadUpdate> {
                    o1, o2 -> compareValues(o1.createdAt, o2.createdAt)
            }
            SortOrder.CREATED_DESC -> Comparator<DownloadUpdate> {
                    o1, o2 -> compareValues(o2.createdAt, o1.createdAt)
            }
            SortOrder.SIZE_ASC -> Comparator<DownloadUpdate> {
                    o1, o2 -> compareValues(o1.totalSize, o2.totalSize)
            }
            SortOrder.SIZE_DESC -> Comparator<DownloadUpdate> {
                    o1, o2 -> compareValues(o2.totalSize, o1.totalSize)
            }
            else -> null
        }?.also {
            if (it != null && copy.size > 1) {
                copy.sortWith(it)
            }
        }

        // Page 2 with a pageSize of 20 gives offset 40 and end 60; with 45 entries, end is clipped
        // to 45, which leaves 5 items.
        var offset = page * pageSize
        var end = offset + pageSize
        if (end >= copy.size) {
            end = copy.size
        }
        // The summary is taken from every filtered entry, not only from the page returned.
        val summary = manager.getSummary(copy)

        // active downloads first, then pending or stopped ones, then the rest
        val downloadingList = LinkedList<DownloadUpdate>()
        val pausedList = LinkedList<DownloadUpdate>()
        val discardList = LinkedList<DownloadUpdate>()
        // Each group is filled in sorted order, so the final list is ordered by group first and
        // then by the chosen sort inside each group.
        copy.forEach { download ->
            when (download.status) {
                DownloadStatus.DOWNLOADING -> downloadingList.add(download)
                // Connecting, started, queued, paused, failed and cancelled entries share the
                // middle group; completed and every other status go last.
                DownloadStatus.QUEUED,
                DownloadStatus.CONNECTING,
                DownloadStatus.STARTED,
                DownloadStatus.ADDED,
                DownloadStatus.PAUSED,
                DownloadStatus.ERROR,
                DownloadStatus.CANCELLED -> pausedList.add(download)
                else -> discardList.add(download)
            }
        }
        copy.clear()
        copy.addAll(downloadingList)
        copy.addAll(pausedList)
        copy.addAll(discardList)

        // With 45 entries, page 3 of size 20 gives offset 60, which is past the end, so the page
        // comes back empty; a pageSize of 0 does the same because the offset then equals the end.
        if (offset < 0 || offset >= copy.size || offset >= end) {
            callback?.invoke(emptyList(), summary)
        } else {
            val downloads = copy.subList(offset, end)
            callback?.invoke(downloads, summary)
        }
    }
}
