/*
 * Sends message code 14 with the item id as argument and null data.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ItemPauseCommand(private val itemId: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessage(14, itemId, null)
    }
}
