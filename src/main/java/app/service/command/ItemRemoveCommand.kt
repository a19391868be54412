/*
 * Sends message code 17 with the item id as argument and null data.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ItemRemoveCommand(private val itemId: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessage(17, itemId, null)
    }
}
