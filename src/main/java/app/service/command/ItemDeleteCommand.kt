/*
 * Sends message code 11 with the item id as argument and null data.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ItemDeleteCommand(private val itemId: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessage(11, itemId, null)
    }
}
