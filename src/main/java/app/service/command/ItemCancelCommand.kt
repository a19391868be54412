package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ItemCancelCommand(private val itemId: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        // Code 17 with the item id as the argument and no bundle.
        connection.sendMessage(17, itemId, null)
    }
}
