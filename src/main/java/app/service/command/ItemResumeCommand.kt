/*
 * Sends message code 8 with the item id as argument and null data.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ItemResumeCommand(private val itemId: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessage(8, itemId, null)
    }
}
