/*
 * Sends the given id list under message code 9 through sendDownloadIds.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class RemoveIdsCommand(private val ids: List<Int>) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(9, ids)
    }
}
