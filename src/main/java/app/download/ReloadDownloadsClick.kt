package app.download

import android.view.View
import app.downloader.manager.DownloadServiceConnection
import app.service.command.ServiceCommand
import com.code.app.view.download.DownloadListFragment

/** The "Delete all" sheet's button: every download is deleted with its file (service code 6), then the list reloads. */
class ReloadDownloadsClick(
    private val fragment: DownloadListFragment
) : (View) -> Unit {
    override fun invoke(v: View) {
        this.fragment.viewModel.downloader.dispatch(object : ServiceCommand {
            override fun send(connection: DownloadServiceConnection) = connection.sendMessageWithData(6, null)
        })
        this.fragment.viewModel.reload()
    }
}
