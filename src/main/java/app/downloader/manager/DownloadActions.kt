package app.downloader.manager

import com.code.app.downloader.model.DownloadData

/**
 * Download state callbacks. List variants take several download ids, and single-id variants take
 * one.
 */
interface DownloadActions {

    fun onCancelAll()

    fun onPaused(ids: List<Int>)

    fun onRetry(id: Int)

    fun onCancel(id: Int)

    fun onResumed(ids: List<Int>)

    fun onStarted()

    fun onCompleted(ids: List<Int>)

    fun onFailed(id: Int)

    fun onLoaded(updates: List<DownloadData>)

    fun onClear()

    fun onRefresh()

    fun onEmpty()

    fun onError()

    fun onStop()

    fun remove(id: Int)

    fun onDeleted(ids: List<Int>)

    fun onFinish()

    fun onProgress(id: Int)

    fun onUpdated(ids: List<Int>)

}
