/*
 * Sends the given id list under message code 15 through sendDownloadIds.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class RetryIdsCommand(private val ids: List<Int>) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(15, ids)
    }
}
