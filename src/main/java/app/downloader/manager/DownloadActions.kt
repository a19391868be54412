package app.downloader.manager

import com.code.app.downloader.model.DownloadData

/**
 * The download operations the service runs for its message codes. List variants take several
 * download ids, and single-id variants take one.
 */
interface DownloadActions {

    fun retryAll()

    fun pauseDownloads(ids: List<Int>)

    fun pause(id: Int)

    fun retry(id: Int)

    fun retryDownloads(ids: List<Int>)

    fun deleteAll()

    fun deleteDownloads(ids: List<Int>)

    fun delete(id: Int)

    fun enqueue(updates: List<DownloadData>)

    fun cancelAll()

    fun resumeAll()

    fun onConfigChanged()

    fun removeAll()

    fun pauseAll()

    fun remove(id: Int)

    fun resumeDownloads(ids: List<Int>)

    fun reloadConfig()

    fun resume(id: Int)

    fun removeDownloads(ids: List<Int>)

}
