/*
 * The client-side contract for the download service. Availability, summary and file-info queries
 * return their results through callbacks rather than return values. dispatch sends a
 * ServiceCommand, and the three observe methods register listeners for batched, changed and
 * per-item updates. Each observer parameter is nullable.
 */
package app.downloader.manager

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import app.service.command.ServiceCommand
import java.io.Serializable

interface DownloadManagerApi {

    fun checkAvailable(callback: (isAvailable: Boolean) -> Unit)

    fun destroy()

    fun disconnect()

    fun fetchSummary(
        callback: (DownloadSummary) -> Unit,
    )

    fun getFileInfo(
        callback: (FileInfo?) -> Unit,
    )

    fun reconnect()

    fun dispatch(command: ServiceCommand)

    fun observeBatch(
        batchObserver: ((
            updates: List<DownloadUpdate>,
            activeCount: Int,
            totalCount: Int,
            summary: DownloadSummary?,
        ) -> Unit)?,
    )

    fun observeChanges(observer: ((previous: DownloadUpdate, current: DownloadUpdate) -> Unit)?)

    fun observeUpdates(observer: ((update: DownloadUpdate, state: Serializable) -> Unit)?)

}
