/*
 * Checks that a LoadDownloadListJob built from an earlier snapshot of the downloader's stored
 * downloads, and run after the manager's in-memory list has changed, merges the two. Changes made
 * after the snapshot win over the stored rows, and the page handed to the callback shows the
 * merged result.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2.fetch.DownloadInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadDownloadListJobTest {
    @Test
    fun theListTakesWhatChangedSinceTheDownloaderReadItsLists() {
        val manager = TotalDownloadManager().apply { context = org.robolectric.RuntimeEnvironment.getApplication() }
        fun download(id: Int, status: DownloadStatus) = DownloadUpdate().apply { downloadId = id; downloadUid = "$id"; this.status = status }
        fun stored(id: Int) = DownloadInfo(id, "http://host/$id.mp4", "/sdcard/$id.mp4", Priority.NORMAL, NetworkType.ALL, emptyMap(), emptyMap(), 0L, Status.DOWNLOADING, downloaded = 50, total = 100)
        // Listed when the downloader read its lists: 8 had failed before it was stored, 9 was downloading, 10 is removed next.
        val removed = download(10, DownloadStatus.COMPLETED)
        manager.downloads.addAll(listOf(download(8, DownloadStatus.ERROR), download(9, DownloadStatus.DOWNLOADING), removed))
        var page: List<DownloadUpdate> = emptyList()
        // The job is built at this point, so the stored rows it carries (9 and 10, DOWNLOADING at
        // 50 of 100 bytes) are older than the edits made below.
        val job = LoadDownloadListJob(manager, false, SortOrder.CREATED_DESC, 0, 20, { list, _ -> page = list }, listOf(stored(9), stored(10)), emptyList(), DownloadStatus.UNKNOWN, -1)
        // Before the job runs, 7 is enqueued, 9 completes and 10 is removed.
        val enqueued = download(7, DownloadStatus.QUEUED)
        manager.downloads.add(enqueued)
        manager.downloads.first { it.downloadId == 9 }.apply { status = DownloadStatus.COMPLETED; downloadedBytes = 100 }
        manager.downloads.remove(removed)
        runBlocking { job.run() }
        // 8 is gone because it is not among the stored downloads. 10 stays removed even though it
        // is stored. 7 stays because it was added after the snapshot.
        assertEquals(listOf(9, 7), manager.downloads.map { it.downloadId })
        // 9 keeps the newer COMPLETED status and 100 bytes, not the stored DOWNLOADING at 50.
        assertEquals(DownloadStatus.COMPLETED to 100L, manager.downloads.first().let { it.status to it.downloadedBytes })
        // The page passed to the callback orders the same two downloads as 7 then 9 under
        // CREATED_DESC, unlike the manager's own list.
        assertEquals(listOf(7, 9), page.map { it.downloadId })
    }
}
