/*
 * Query side of the download store, built on top of DownloadActions; most results arrive through
 * callbacks rather than return values. getDownloads pages by offset and limit, with sort order,
 * status and group filters, and delivers each page together with its summary. getSummary computes
 * a summary at once from a list that may be null.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder

interface DownloadRepository : DownloadActions {

    fun hasDownloads(callback: (Boolean) -> Unit)

    fun rename(downloadId: Int, fileName: String, callback: (DownloadUpdate, DownloadUpdate?) -> Unit)

    fun getDownloads(
        offset: Int,
        limit: Int,
        sortOrder: SortOrder,
        status: DownloadStatus,
        groupId: Int,
        callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)?
    )

    fun getSummary(updates: List<DownloadUpdate>?): DownloadSummary

    fun getFileInfo(uid: String, url: String, callback: (FileInfo?, Throwable?) -> Unit)

    fun getDownload(downloadId: Int, callback: (DownloadUpdate?) -> Unit)
}
