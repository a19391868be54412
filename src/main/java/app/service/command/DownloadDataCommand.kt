/*
 * Puts one DownloadData into a single-element parcelable list under "download_list" and sends it
 * as message code 3.
 */
package app.service.command

import android.os.Bundle
import app.downloader.manager.DownloadServiceConnection
import com.code.app.downloader.model.DownloadData

internal class DownloadDataCommand(private var downloadData: DownloadData) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessageWithData(3, Bundle().apply {
            putParcelableArrayList("download_list", ArrayList(listOf(downloadData)))
        })
    }
}
