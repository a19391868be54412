/*
 * Sends message code 27 with the item id as argument and a bundle holding the new name under
 * "download_file_name".
 */
package app.service.command

import android.os.Bundle
import app.downloader.manager.DownloadServiceConnection

internal class RenameDownloadCommand(private val itemId: Int, private val fileName: String) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        val data = Bundle().apply {
            putString("download_file_name", fileName)
        }
        connection.sendMessage(27, itemId, data)
    }
}
