/*
 * Binds each row of the paged app list: the PagedAdapter base inflates R.layout.list_item_app per
 * row and calls bindItem with that row's App, which sets only the title text.
 */
package adapters

import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.paging.ItemViewHolder
import app.paging.PagedAdapter
import com.code.app.view.more.apps.MoreAppListViewModel
import com.code.domain.app.model.App
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

/** The other apps of the config, one row each. */
class MoreAppListAdapter(
    recyclerView: RecyclerView,
    viewModel: MoreAppListViewModel,
    lifecycleOwner: LifecycleOwner
) : PagedAdapter<App, ViewDataBinding>(recyclerView, R.layout.list_item_app, viewModel, lifecycleOwner, null, null, null) {

    override fun bindItem(holder: ItemViewHolder<ViewDataBinding>?, item: App) {
        // An app with a null title shows its link. A missing holder, view or tvTitle leaves the
        // row unchanged, because every step is a safe call.
        holder?.itemView?.findViewById<TextView>(R.id.tvTitle)?.text = item.title ?: item.getLink()
    }
}
