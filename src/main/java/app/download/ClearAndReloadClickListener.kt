/*
 * Clears the downloads by dispatching a RemoveAllCommand through the view model's downloader, then
 * reloads the view model.
 */
package app.download

import android.view.View
import app.service.command.RemoveAllCommand
import com.code.app.view.download.DownloadListFragment

class ClearAndReloadClickListener(
    private val fragment: DownloadListFragment
) : (View) -> Unit {
    override fun invoke(v: View) {
        this.fragment.viewModel.downloader.dispatch(RemoveAllCommand())
        this.fragment.viewModel.reload()
    }

}
