/*
 * Sends the given id list under message code 21 through sendDownloadIds.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class DeleteIdsCommand(private val ids: List<Int>) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(21, ids)
    }
}
