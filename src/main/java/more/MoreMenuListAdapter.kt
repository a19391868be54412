/*
 * Paged list adapter binding more-menu items to the list_item_more row, driven by the given view
 * model and lifecycle owner, with the last three base arguments left null.
 */
package more

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemMoreBinding
import app.paging.PagedAdapter
import com.code.app.view.more.MoreMenuViewModel
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R

internal class MoreMenuListAdapter(
    view: RecyclerView,
    model: MoreMenuViewModel,
    lifecycleOwner: LifecycleOwner
) : PagedAdapter<MoreMenuItem, ListItemMoreBinding>(
    view, R.layout.list_item_more, model, lifecycleOwner, null, null, null
)
