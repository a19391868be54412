/*
 * Receives a folder URI and passes the selected downloads, that URI and the activity to the
 * presenter's requestFolderAndDownload. A null URI does nothing.
 */
package app.download

import androidx.fragment.app.FragmentActivity
import com.code.app.downloader.model.FileInfo

class SaveDownloadsAction(
    private val presenter: DownloadPresenter,
    private val selectedDownloads: List<FileInfo>,
    private val activity: FragmentActivity
) : (String?) -> Unit {
    override fun invoke(folderUri: String?) {
        if (folderUri != null) {
            this.presenter.requestFolderAndDownload(this.selectedDownloads, folderUri, this.activity)
        }
    }

}
