/*
 * One operation that sends itself over a DownloadServiceConnection when send is called.
 */
package app.service.command

import app.downloader.manager.DownloadServiceConnection

interface ServiceCommand {
    fun send(connection: DownloadServiceConnection)
}
