package app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadDownloadListJobTest {
    @Test
    fun aDownloadEnqueuedAfterTheListsWereReadStaysAStoredOneIsReplacedAndOneThatFailedGoes() {
        val manager = TotalDownloadManager().apply { context = org.robolectric.RuntimeEnvironment.getApplication() }
        fun download(id: Int, status: DownloadStatus) = DownloadUpdate().apply { downloadId = id; this.status = status }
        val enqueued = download(7, DownloadStatus.QUEUED)
        val stored = download(9, DownloadStatus.COMPLETED)
        manager.downloads.addAll(listOf(enqueued, download(8, DownloadStatus.ERROR), download(9, DownloadStatus.DOWNLOADING)))
        var page: List<DownloadUpdate> = emptyList()
        runBlocking {
            LoadDownloadListJob(manager, false, SortOrder.CREATED_DESC, 0, 20, { list, _ -> page = list }, emptyList(), listOf(stored), DownloadStatus.UNKNOWN, -1).run()
        }
        assertEquals(listOf(stored, enqueued), manager.downloads.toList())
        assertEquals(listOf(7, 9), page.map { it.downloadId })
    }
}
