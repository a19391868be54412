/*
 * Sends message code 19 with no data over the given connection.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class RemoveAllCommand : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessageWithData(19, null)
    }
}
