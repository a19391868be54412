/*
 * Mode 0 sends message code 22, and every other mode sends 7; neither carries data.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

internal class ActionCommand(private val mode: Int) : ServiceCommand {
    override fun send(connection: DownloadServiceConnection) {
        when (mode) {
            0 -> connection.sendMessageWithData(22, null)
            else -> connection.sendMessageWithData(7, null)
        }
    }
}
