/*
 * Drives the download list rows on top of the paged adapter. Each new holder registers its buttons
 * and description as clickable. Each bind then syncs the row with the fragment's selection action
 * mode: it marks the selected state and turns the buttons on or off. It also lets the description
 * take clicks only for failed downloads.
 */
package app.download

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.paging.ItemViewHolder
import app.databinding.DownloadItemFullBinding as ListItemDownloadBinding
import app.paging.PagedAdapter
import app.dialog.SnackbarNotifier
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadListViewModel
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/**
 * The list, refresh and empty views must be non-null and of the cast types, or construction fails.
 * The view model must also be usable as a list view model of download items.
 */
class DownloadListAdapter(
        val fragment: DownloadListFragment,
        listView: View?,
        model: DownloadListViewModel,
        refreshLayout: View?,
        emptyView: View?,
        snackbar: SnackbarNotifier
) : PagedAdapter<DownloadItem, ListItemDownloadBinding>(
        listView as RecyclerView,
        R.layout.list_item_download,
        model as app.paging.ListViewModel<List<DownloadItem>>,
        fragment,
        refreshLayout as RefreshLayout,
        emptyView as EmptyMessageView,
        snackbar
) {

    override fun newViewHolder(view: View): ItemViewHolder<ListItemDownloadBinding> {
        // The row's buttons and its error text report to the adapter's action handler.
        return super.newViewHolder(view).apply {
            for (id in intArrayOf(R.id.ibDelete, R.id.ibDownload, R.id.ibInfo, R.id.ibRepost, R.id.tvDescription)) addClickableViewId(id)
        }
    }

    override fun bindItem(viewHolder: ItemViewHolder<ListItemDownloadBinding>?, item: DownloadItem) {
        super.bindItem(viewHolder, item)
        // Without a holder, there is nothing to update.
        if (viewHolder == null) return
        // Item buttons are disabled while the selection action mode is active
        val enableActions = if (fragment.actionMode != null) {
            // During action mode, a row shows as selected when its adapter position is in the
            // fragment's selectedPositions. For example, position 3 is highlighted while
            // selectedPositions contains 3.
            viewHolder.itemView.isSelected = fragment.selectedPositions.indexOf(viewHolder.adapterPosition) != -1
            false
        } else {
            // Outside action mode, any leftover highlight from a previous selection is cleared.
            if (viewHolder.itemView.isSelected) {
                viewHolder.itemView.isSelected = false
            }
            true
        }

        val ibDelete = viewHolder.itemView.findViewById<ImageButton?>(R.id.ibDelete)
        // Delete's enabled state stands for all three buttons. They are rewritten only when it
        // differs from the wanted state, or when the row has no delete button.
        if (ibDelete == null || ibDelete.isEnabled != enableActions) {
            viewHolder.itemView.findViewById<ImageButton>(R.id.ibDelete)?.isEnabled = enableActions
            viewHolder.itemView.findViewById<ImageButton>(R.id.ibDownload)?.isEnabled = enableActions
            viewHolder.itemView.findViewById<ImageButton>(R.id.ibInfo)?.isEnabled = enableActions
        }

        viewHolder.itemView.findViewById<TextView>(R.id.tvDescription)?.apply {
            // Because tvDescription is registered as clickable, clicks on it reach the action
            // handler only while the download is in the ERROR state.
            isClickable = item.info.status == DownloadStatus.ERROR
        }
    }
}
