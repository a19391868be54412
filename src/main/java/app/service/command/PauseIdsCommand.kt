/*
 * Sends the given id list under message code 12 through sendDownloadIds.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class PauseIdsCommand(private val ids: List<Int>) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(12, ids)
    }
}
