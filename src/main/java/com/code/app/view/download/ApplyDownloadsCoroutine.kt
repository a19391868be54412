/*
 * Turns a page of download updates into list items off the main thread, then merges them into
 * DownloadListViewModel. Page 0 replaces the list and goes out through reset, while later pages
 * are appended and posted through data. loadMoreEnd fires once the loaded count reaches the total.
 */
package com.code.app.view.download

import android.os.Build
import app.download.DownloadItem
import com.code.app.downloader.model.DownloadUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyDownloads(
        model: DownloadListViewModel,
        total: Int,
        pageIndex: Int,
        downloadList: List<DownloadUpdate>) {

    val uiList =
            withContext(Dispatchers.IO) {
                mapDownloadsToItems(downloadList)
            }

    model.loadMoreCompleted.setValue(true)
    // This runs before originalList grows, so later pages add the new count to it: with 40 loaded,
    // 15 new and a total of 55, 55 >= 55 ends paging.
    if ((if (pageIndex == 0) uiList.size else model.originalList.size + uiList.size) >= total) {
        model.loadMoreEnd.setValue(true)
    }

    if (pageIndex == 0) {
        model.originalList = uiList
        model.reset.setValue(model.originalList)
    } else {
        model.originalList.addAll(uiList)
        model.data.setValue(uiList)
    }
}

private fun mapDownloadsToItems(
        downloadList: List<DownloadUpdate>
): MutableList<DownloadItem> {
    val uiList = ArrayList<DownloadItem>(downloadList.size)

    for (update in downloadList) {
        val item = DownloadItem(update)

        val isHuawei = Build.MANUFACTURER.equals("huawei", ignoreCase = true)

        if (!update.metadata.isNullOrEmpty()) {
            // A value like "1080 x 1920" becomes "1080:1920"; null or empty metadata leaves
            // resolution unset.
            item.resolution = update.metadata!!.replace(" x ", ":")
        }

        uiList.add(item)
    }

    return uiList.toMutableList()
}
