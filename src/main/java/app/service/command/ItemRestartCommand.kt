/*
 * Sends message code 20 with the item id as argument and null data.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ItemRestartCommand(private val itemId: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendMessage(20, itemId, null)
    }
}
