package app.download

import android.view.View
import app.service.command.DeleteIdsCommand
import app.service.command.ItemRestartCommand
import app.service.command.RemoveIdsCommand
import com.code.app.view.download.DownloadListFragment
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import ui.dialog2.DialogBuilder

/** The delete sheet's first choice: the download leaves the list, its file stays. */
class SingleDownloadDeleteClick(private val fragment: DownloadListFragment, private val item: DownloadItem) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.viewModel.downloader.dispatch(RemoveIdsCommand(listOf(item.getId())))
    }
}

/** The delete sheet's second choice: the download leaves the list and its file is deleted. */
class CancelDownloadClick(private val fragment: DownloadListFragment, private val item: DownloadItem) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.viewModel.downloader.dispatch(DeleteIdsCommand(listOf(item.getId())))
    }
}

/** Downloads a finished file again, in place of the old one. */
class DownloadDeleteClick(private val fragment: DownloadListFragment, private val item: DownloadItem) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.viewModel.downloader.dispatch(ItemRestartCommand(item.getId()))
        fragment.viewModel.message.value = fragment.getString(R.string.message_start_downloading)
    }
}

/** An alert with a title, a message and OK. */
class DialogContent(private val titleRes: Int, private val messageRes: Int) : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.titleId = titleRes
        builder.messageId = messageRes
        builder.setPositiveButton(R.string.btnOk, null)
    }
}
