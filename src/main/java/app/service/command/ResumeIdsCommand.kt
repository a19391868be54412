/*
 * Sends the given id list under message code 18 through sendDownloadIds.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ResumeIdsCommand(private val ids: List<Int>) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        connection.sendDownloadIds(18, ids)
    }
}
