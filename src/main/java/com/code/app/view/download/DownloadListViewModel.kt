/*
 * Holds the paged download list and drives it through a DownloadManagerApi. setup registers
 * observers, and the batch observer feeds applyDownloads, which writes originalList and the paging
 * LiveData. fetch and reload dispatch page requests built from the current sort order and filters.
 * The injected lateinit fields must be assigned before setup, fetch or any wallpaper or gallery
 * call. Reloads are debounced on a main-thread Handler, and onCleared cancels a pending reload and
 * shuts down the downloader and media interactor.
 */
package com.code.app.view.download

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.download.DownloadItem
import app.download.SortDirection
import app.download.SortField
import app.downloader.manager.DownloadManagerApi
import app.media.MediaInteractor
import app.media.WallpaperRequest
import app.paging.ListViewModel
import app.service.command.DownloadListPageCommand
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import java.io.Serializable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.dialog.LoadingDialog

class DownloadListViewModel : ListViewModel<MutableList<DownloadItem>>() {

    lateinit var preferences: SharedPreferences
    lateinit var downloader: DownloadManagerApi
    lateinit var context: dagger.Lazy<Context>
    lateinit var mediaInteractor: dagger.Lazy<MediaInteractor>

    private val handler = Handler(Looper.getMainLooper())
    private val applyLock = Mutex()
    private val reloadDownloadsRunnable = Runnable {
        requestReloadDownloads()
    }

    /**
     * Every item loaded so far across pages; its size picks the next page index in fetch and is
     * compared with the total in applyDownloads.
     */
    var originalList: MutableList<DownloadItem> = ArrayList()
    /**
     * Starts at 1 so the first fetch, with an empty list, sends a request; each batch then
     * overwrites it with the real total.
     */
    var totalDownload = 1
        private set
    var summary = DownloadSummary()
        private set
    private var sortOrder = SortOrder.CREATED_DESC

    var filterByStatus = DownloadStatus.UNKNOWN
    var filterByFileType = -1
    var sortBy: SortField = SortField.MODIFIED
    var orderBy: SortDirection = SortDirection.DESC

    /**
     * Each listener is registered before reconnect, which runs last, so updates that arrive on
     * reconnect find their observers in place.
     */
    fun setup(
            downloadUpdate: (DownloadUpdate, Serializable) -> Unit,
            summaryUpdate: (DownloadSummary) -> Unit,
            downloadRenamed: (DownloadUpdate, DownloadUpdate) -> Unit) {
        downloader.checkAvailable { isAvailable ->
            if (!isAvailable) {
                loading.postValue(false)
            }
        }
        downloader.observeUpdates(downloadUpdate)
        downloader.observeChanges(downloadRenamed)
        downloader.fetchSummary {
            summary = it
            summaryUpdate(summary)
        }
        downloader.observeBatch { downloadList, pageIndex, total, summary ->
            loading.postValue(false)
            totalDownload = total
            // A batch without a summary keeps the previous one.
            this@DownloadListViewModel.summary = summary ?: this@DownloadListViewModel.summary
            viewModelScope.launch {
                // Launched in viewModelScope, so a batch that arrives after the view model is
                // cleared is not applied. Batches apply one at a time, in the order they came.
                applyLock.withLock { applyDownloads(this@DownloadListViewModel, total, pageIndex, downloadList) }
            }
        }
        downloader.reconnect()
    }

    override fun fetch() {
        // The page index is the loaded count divided by PAGE_SIZE, so 40 items give page 2. Once
        // the list holds the total, no request is sent and paging is marked finished instead.
        if (originalList.size < totalDownload) {
            downloader.dispatch(DownloadListPageCommand(
                    originalList.size / PAGE_SIZE,
                    sortOrder,
                    filterByStatus,
                    filterByFileType))
        } else {
            loadMoreCompleted.setValue(true)
            loadMoreEnd.setValue(true)
        }
    }

    override fun reload() {
        // Every call cancels any pending reload and schedules a new one 300 ms out, so rapid
        // filter changes send a single page-0 request.
        handler.removeCallbacks(reloadDownloadsRunnable)
        handler.postDelayed(reloadDownloadsRunnable, 300L)
    }

    private fun requestReloadDownloads() {
        loading.postValue(true)
        // Page 0 makes applyDownloads replace originalList rather than append to it.
        downloader.dispatch(DownloadListPageCommand(0,
                sortOrder,
                filterByStatus,
                filterByFileType))
    }

    fun filterDownloads() {
        // Any combination not listed, such as MODIFIED with DESC, falls to CREATED_DESC. The new
        // order only takes effect through the reload below.
        sortOrder = if (sortBy == SortField.NAME && orderBy == SortDirection.ASC) {
            SortOrder.TITLE_ASC
        } else if (sortBy == SortField.NAME && orderBy == SortDirection.DESC) {
            SortOrder.TITLE_DESC
        } else if (sortBy == SortField.SIZE && orderBy == SortDirection.ASC) {
            SortOrder.SIZE_ASC
        } else if (sortBy == SortField.SIZE && orderBy == SortDirection.DESC) {
            SortOrder.SIZE_DESC
        } else if (sortBy == SortField.MODIFIED && orderBy == SortDirection.ASC) {
            SortOrder.CREATED_ASC
        } else {
            SortOrder.CREATED_DESC
        }
        reload()
    }

    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacks(reloadDownloadsRunnable)
        downloader.destroy()
        mediaInteractor.get().destroy()
    }

    fun setWallpaper(file: Uri) {
        mediaInteractor.get().setWallpaper(
                WallpaperRequest(file)) { _, throwable ->
                    try {
                        // The dialog is cancelled and its reference cleared whether or not cancel
                        // throws, and only then is the result reported.
                        LoadingDialog.dialog?.cancel()
                    } catch (t: Throwable) {
                        timber.log.Timber.e(t)
                    }
                    LoadingDialog.dialog = null

                    if (throwable != null) {
                        message.setValue(throwable.message)
                        timber.log.Timber.e(throwable)
                    } else {
                        message.setValue(context.get().getString(R.string.message_wallpaper_set_succeeded))
                    }
                }
    }

    fun resyncToGallery(filePath: String, callback: () -> Unit) {
        // The scanner calls back off the main thread. Launching in viewModelScope runs the
        // callback on the main dispatcher and skips it once the view model is cleared.
        MediaScannerConnection.scanFile(context.get(), arrayOf(filePath), null) { path, uri ->
            timber.log.Timber.d("Media Scanner scanned $path, $uri")
            viewModelScope.launch {
                callback.invoke()
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
