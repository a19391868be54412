/*
 * Sends message code 26 with a bundle holding the url under "download_url" and the file uid under
 * "download_file_uid".
 */
package app.service.command

import android.os.Bundle
import app.downloader.manager.DownloadServiceConnection

internal class StartDownloadCommand(private val url: String, private val fileUid: String) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        val data = Bundle().apply {
            putString("download_url", url)
            putString("download_file_uid", fileUid)
        }
        connection.sendMessageWithData(26, data)
    }
}
