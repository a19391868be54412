/*
 * Asks for one page of downloads: message code 4 carries the page index, a fixed page size of 20,
 * the sort order and status filter as enum names, and the file type as an int.
 */
package app.service.command

import android.os.Bundle
import app.downloader.manager.DownloadServiceConnection
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.SortOrder

internal class DownloadListPageCommand(
    private val pageIndex: Int,
    private val sortOrder: SortOrder,
    private val filterStatus: DownloadStatus,
    private val fileType: Int,
) : ServiceCommand {
    private val pageSize = 20

    override fun send(connection: DownloadServiceConnection) {
        val data = Bundle().apply {
            putInt("download_list_page_index", pageIndex)
            putInt("download_list_page_size", pageSize)
            putString("download_list_page_sort", sortOrder.name)
            putString("download_list_page_filter_status", filterStatus.name)
            putInt("download_list_page_filter_file_type", fileType)
        }
        connection.sendMessageWithData(4, data)
    }
}
